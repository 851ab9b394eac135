/*
 * Requests the user's permissions by POSTing a JSON body to Constant.permissionUrl, logs the
 * result and passes the raw response to a PermissionCallback. The body holds communityGuid and,
 * when set, houseGuid. All three loaders build the same body. They differ in the third argument of
 * requestDataPost (true, false, or Constant.isLogined()) and in how they handle success. The two
 * community-guid loaders record the refresh time only when the response parses to a
 * UserPermission. loadPermissionNet always records the time and also stores the parsed result with
 * Constant.setPermission. Cancelled requests never reach the callback.
 */
package com.android.silin.silin_utils;

import com.alibaba.fastjson.JSON;
import com.android.silin.CommonHttpRequest;
import com.android.silin.Constant;
import com.android.silin.beans.HttpErrorResult;
import com.android.silin.beans.UserPermission;
import com.android.silin.utils.LogUtils;
import com.android.silin.utils.PreferenceUtil;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

@NBSInstrumented
public class PermissionUtils {
	/**
	 * Used both as the log tag and as the prefix of each log message.
	 */
	private static String tag = "PermissionUtils";

	public static void loadPermissionByCommunityGuid(String communityGuid,
			String houseGuid, final PermissionCallback permissionCallback) {
		String url = Constant.permissionUrl;
		String body = null;
		// If building the JSON throws, the exception is swallowed and body stays null, and the
		// POST is still sent with that null body.
		try {
			JSONObject json = new JSONObject();
			// Concatenating with "" turns a null communityGuid into the text "null", so this key
			// is always present; houseGuid is added only when it is non-null.
			json.put("communityGuid", "" + communityGuid);
			if (houseGuid != null) {
				json.put("houseGuid", houseGuid);
			}
			// json is a JSONObject, so this takes the NBSJSONObjectInstrumentation.toString branch
			// to produce the body text.
			body = !(json instanceof JSONObject) ? json.toString() : NBSJSONObjectInstrumentation.toString(json);
		} catch (Exception e) {
		}

		CommonHttpRequest.get().requestDataPost(url, body, true,
				new CommonHttpRequest.RequestCallBack() {

					@Override
					public void onFinished() {
					}

					@Override
					public void onError(HttpErrorResult result) {
						LogUtils.e(tag, tag
								+ "--loadPermissionByCommunityGuid--加载权限 网络  失败！---resultString-"
								+ result.toString());
						if (permissionCallback != null
								&& permissionCallback instanceof PermissionCallback) {
							permissionCallback.onError(result);
						}
					};

					@Override
					public void onSuccess(String resultString) {
						LogUtils.e(tag, tag
								+ "--loadPermissionByCommunityGuid--加载权限 网络  成功！-resultString--"
								+ resultString);
						// The parse only checks whether the response maps to UserPermission; the
						// object is then discarded and the caller gets the original string.
						UserPermission to_permission = JSON.parseObject(
								resultString, UserPermission.class);
						if (to_permission != null) {
							// The refresh time is stored in milliseconds from
							// System.currentTimeMillis, and only when parsing returned an object.
							PreferenceUtil.get().setLong(
									"KEY_LAST_REFRESHPERMISSION_TIME",
									System.currentTimeMillis());
						}
						if (permissionCallback != null
								&& permissionCallback instanceof PermissionCallback) {
							permissionCallback.onSuccess(resultString);
						}
					};

					@Override
					public void onCancelled(String resultString) {
					};
				});
	}

	/**
	 * Same request and handling as loadPermissionByCommunityGuid, except false is passed as the
	 * third argument of requestDataPost.
	 */
	public static void loadPermissionByCommunityGuidNoToken(String communityGuid,
			String houseGuid, final PermissionCallback permissionCallback) {
		String url = Constant.permissionUrl;
		String body = null;
		try {
			JSONObject json = new JSONObject();
			json.put("communityGuid", "" + communityGuid);
			if (houseGuid != null) {
				json.put("houseGuid", houseGuid);
			}
			body = !(json instanceof JSONObject) ? json.toString() : NBSJSONObjectInstrumentation.toString(json);
		} catch (Exception e) {
		}

		// Identical to loadPermissionByCommunityGuid apart from this false third argument.
		CommonHttpRequest.get().requestDataPost(url, body, false,
				new CommonHttpRequest.RequestCallBack() {

					@Override
					public void onFinished() {
					}

					@Override
					public void onError(HttpErrorResult result) {
						LogUtils.e(tag, tag
								+ "--loadPermissionByCommunityGuid--加载权限 网络  失败！---resultString-"
								+ result.toString());
						if (permissionCallback != null
								&& permissionCallback instanceof PermissionCallback) {
							permissionCallback.onError(result);
						}
					};

					@Override
					public void onSuccess(String resultString) {
						LogUtils.e(tag, tag
								+ "--loadPermissionByCommunityGuid--加载权限 网络  成功！-resultString--"
								+ resultString);
						UserPermission to_permission = JSON.parseObject(
								resultString, UserPermission.class);
						if (to_permission != null) {
							PreferenceUtil.get().setLong(
									"KEY_LAST_REFRESHPERMISSION_TIME",
									System.currentTimeMillis());
						}
						if (permissionCallback != null
								&& permissionCallback instanceof PermissionCallback) {
							permissionCallback.onSuccess(resultString);
						}
					};

					@Override
					public void onCancelled(String resultString) {
					};
				});
	}

	public static void loadPermissionNet(
			final PermissionCallback permissionCallback) {
		String communityGuid = Constant.getCommunityGuid();
		String houseGuid = Constant.getHouseGuid();
		// The guids are read from Constant when the call is made rather than passed in, and they
		// are logged before the request goes out.
		LogUtils.e(tag, tag
				+ "--loadPermission--加载权限-1--communityGuid--->"
				+ communityGuid + "----houseGuid--->" + houseGuid);
		String url = Constant.permissionUrl;
		String body = null;
		try {
			JSONObject json = new JSONObject();
			json.put("communityGuid", "" + communityGuid);
			if (houseGuid != null) {
				json.put("houseGuid", houseGuid);
			}
			body = !(json instanceof JSONObject) ? json.toString() : NBSJSONObjectInstrumentation.toString(json);
		} catch (Exception e) {
		}

		// The conditional reduces to Constant.isLogined(). When logged in, the request matches
		// loadPermissionByCommunityGuid; otherwise it matches the NoToken variant.
		CommonHttpRequest.get().requestDataPost(
				url,
				body,
				Constant.isLogined() ? true
						: false, new CommonHttpRequest.RequestCallBack() {

					@Override
					public void onFinished() {
					}

					@Override
					public void onError(HttpErrorResult result) {
						LogUtils.e(tag, tag
								+ "--loadPermission--加载权限 网络  失败！---resultString-"
								+ result.toString());
						if (permissionCallback != null
								&& permissionCallback instanceof PermissionCallback) {
							permissionCallback.onError(result);
						}
					};

					@Override
					public void onSuccess(String resultString) {
						LogUtils.e(tag, tag
								+ "--loadPermissionNet--加载权限 网络  成功！-resultString--"
								+ resultString);
						UserPermission permission = JSON.parseObject(
								resultString, UserPermission.class);
						// Unlike the other two loaders, the time is written even when the parse
						// returns null, and that null is then passed to Constant.setPermission.
						PreferenceUtil.get().setLong(
								"KEY_LAST_REFRESHPERMISSION_TIME",
								System.currentTimeMillis());
						// This runs before the callback fires, so the parsed permission has
						// already been handed to Constant when onSuccess is called.
						Constant.setPermission(permission);
						if (permissionCallback != null
								&& permissionCallback instanceof PermissionCallback) {
							permissionCallback.onSuccess(resultString);
						}
					};

					@Override
					public void onCancelled(String resultString) {
					};
				});
	}

	/**
	 * Receives the raw permission response text on success, or the HttpErrorResult on failure.
	 */
	public interface PermissionCallback {
		public void onSuccess(String resultString);

		public void onError(HttpErrorResult result);
	}
}
