/*
 * Lets the user pick a community by getting the device position from the Baidu location client and
 * loading nearby communities page by page into a pull-to-refresh list. Each location fix stores
 * the coordinates and calls getCommunity, whose callbacks fill communityList and update page and
 * isLastPage. A pick from the list, the current-community row or the search screen goes through
 * onCommunityClick. That method sets the community globally, then loads permissions and houses
 * depending on login state and launch type. It passes the results to MainActivity.instance before
 * finishing or opening the house or verification screens.
 */
package com.android.silin.silin_user_identity;

import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.hj.android.labrary.utils.LOG;

import com.alibaba.fastjson.JSON;
import com.android.silin.CommonHttpRequest;
import com.android.silin.Constant;
import com.android.silin.activitys.BaseActivity;
import com.android.silin.activitys.MainActivity;
import com.android.silin.activitys.SearchActivity;
import com.android.silin.adapter.CommunityAdapter;
import com.android.silin.beans.Community;
import com.android.silin.beans.CommunityPage;
import com.android.silin.beans.House;
import com.android.silin.beans.HttpErrorResult;
import com.android.silin.beans.UserPermission;
import com.android.silin.beans.UserRole;
import com.android.silin.silin_utils.CommunityUtils;
import com.android.silin.silin_utils.HouseUtils;
import com.android.silin.silin_utils.PermissionUtils;
import com.android.silin.utils.DialogBuildUtils;
import com.android.silin.utils.LogUtils;
import com.android.silin.utils.PreferenceUtil;
import com.welvetec.xqx.sdk.common.view.ChildListView;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.silinkeji.dongya.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

public class CommunityActivity extends BaseActivity {

	public static String tag = "CommunityActivity";
	/**
	 * Launch mode read from the "type" extra, defaulting to 0; for a logged-in user, 1 and 3 skip
	 * the house lookup and go straight to verification. Being static, it holds the value from the
	 * most recently started instance.
	 */
	public static int type;
	@ViewInject(R.id.pullToFreshViewId)
	private PullToRefreshScrollView pullToFreshViewId;
	@ViewInject(R.id.listViewId)
	private ChildListView listViewId;
	@ViewInject(R.id.tv_main_back)
	private TextView tv_main_back;
	@ViewInject(R.id.rel_currentCommunityId)
	private RelativeLayout rel_currentCommunityId;
	@ViewInject(R.id.nameId)
	private TextView nameId;
	@ViewInject(R.id.addressId)
	private TextView addressId;
	@ViewInject(R.id.lin_searchId)
	private LinearLayout lin_searchId;
	private List<Community> communityList;
	private CommunityAdapter cAdapter;
	/**
	 * Page size sent with every community request.
	 */
	private int size = 10;
	/**
	 * Zero-based page index: pull-down resets it to 0, pull-up increments it, and onError steps it
	 * back.
	 */
	private int page = 0;
	/**
	 * Taken from the server's last-page flag after each successful load; while true, a pull-up
	 * only closes the refresh indicator.
	 */
	private boolean isLastPage = false;
	private Dialog loadingDialog;
	//用户信息
	private UserRole role;
	/**
	 * Permission parsed from the most recent successful permission request, then handed to
	 * freshUserIdentityInfo.
	 */
	private UserPermission permission;
	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;
	@ViewInject(R.id.tv_rightId)
	private TextView tv_rightId;

	@Override
	public int initLayoutView() {
		return R.layout.activity_community;
	}

	@Override
	public void initViewListener() {
		tv_main_back.setOnClickListener(this);
		lin_searchId.setOnClickListener(this);
	}

	@Override
	public void initData() {
		tv_main_title.setText("选择社区");
		type = getIntent().getIntExtra("type", 0);
		Community commu = Constant.getCommunity();
		if (commu != null) {
			nameId.setText(commu.getCommunityName());
			if (commu.getAddress() != null) {
				addressId.setText(commu.getAddress());
			} else {
				addressId.setText("无");
			}
			// The community is kept in the row's tag so the click handler can read it back; if the
			// tag holds anything else, the screen just closes.
			rel_currentCommunityId.setTag(commu);
			rel_currentCommunityId.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Object obj = rel_currentCommunityId.getTag();
					if (obj instanceof Community) {
						Community objCom = (Community) obj;
						onCommunityClick(objCom);
					} else {

						finish();
					}

				}
			});
		}
		// BOTH enables pull-down refresh and pull-up loading of the next page.
		pullToFreshViewId.setMode(PullToRefreshBase.Mode.BOTH);
		pullToFreshViewId.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {

				LogUtils.e(tag, "onPullDownToRefresh-page->" + page);
				{
					// getCommunity runs only when the new location fix arrives, and since page is
					// 0 it then replaces the list instead of appending.
					page = 0;
					requestLL();
				}

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

				LogUtils.e(tag, "onPullUpToRefresh-page->" + page);
				if (!isLastPage) {
					page++;
					getCommunity();
				} else {
					if (pullToFreshViewId != null) {
						if (pullToFreshViewId.isRefreshing()) {
							pullToFreshViewId.onRefreshComplete();
						}

					}
				}

			}
		});
		// Shown before the first load and dismissed in getCommunity's onSuccess or onError.
		loadingDialog = new DialogBuildUtils(this, DialogBuildUtils.DialogStyle.noTitleProgressDialog).create();

		listViewId.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// The adapter is built over communityList, so the row position indexes that list
				// directly.
				onCommunityClick(communityList.get(position));

			}

		});
		
		communityList = new ArrayList<Community>();
		cAdapter = new CommunityAdapter(this, communityList);

		listViewId.setAdapter(cAdapter);
		loadingDialog.show();
		requestLL();

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_main_back:{
			finish();
			break;
		}
		case R.id.lin_searchId:{
			Intent sIntent = new Intent(this, SearchActivity.class);
			// Request code 666 is the one onActivityResult checks for a search result.
			startActivityForResult(sIntent, 666);
			break;
		}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 666) {

			// A search result counts only with result code 200 and a non-null "community" extra.
			if (resultCode == 200) {
				Community comm = (Community) data.getSerializableExtra("community");
				LogUtils.e(tag, "onActivityResult--comm-->" + comm);
				if (comm != null) {
					onCommunityClick(comm);
				}
			}
		}
	}

	private void getCommunity() {

		// Uses the current page, size, latitude and longitude fields, so it must run after a
		// location fix or with the initial 0.0 coordinates.
		CommunityUtils.loadCommunityByLocation(page, size, latitude, longitude, new CommonHttpRequest.RequestCallBack() {

			@Override
			public void onSuccess(String resultString) {
				LogUtils.e(tag, "getCommunity--onSuccess--resultString-->" + resultString);
				if (resultString != null) {
					// Clearing on page 0 makes a refresh replace the list: after pages 0 and 1
					// hold 20 items, a pull-down leaves only the 10 from the new page 0.
					if (page == 0) {
						communityList.clear();
					}
					CommunityPage coms = JSON.parseObject(resultString, CommunityPage.class);
					if (coms != null && coms.getCommunity().getContent() != null) {
						communityList.addAll(coms.getCommunity().getContent());
						// A new adapter over the same list is set each time, which also redraws
						// the rows.
						cAdapter = new CommunityAdapter(CommunityActivity.this, communityList);
						listViewId.setAdapter(cAdapter);
						LogUtils.e(tag, "getCommunity--onSuccess--communityList.size()-->" + communityList.size());
						cAdapter.notifyDataSetChanged();
						isLastPage = coms.getCommunity().isLast();
					}
					if (pullToFreshViewId != null) {
						if (pullToFreshViewId.isRefreshing()) {
							pullToFreshViewId.onRefreshComplete();
						}

					}
				}
				loadingDialog.dismiss();
			}

			@Override
			public void onFinished() {
				LogUtils.e(tag, "getCommunity--onFinished--->");

				if (pullToFreshViewId != null) {
					if (pullToFreshViewId.isRefreshing()) {
						pullToFreshViewId.onRefreshComplete();
					}

				}
			}

			@Override
			public void onError(HttpErrorResult result) {
				LogUtils.e(tag, "getCommunity--onError--resultString-->" + result);
				// Undoes a pull-up's page++ so the next pull-up asks for the same page again.
				if (page > 0) {
					page--;
				}

				if (pullToFreshViewId != null) {
					if (pullToFreshViewId.isRefreshing()) {
						pullToFreshViewId.onRefreshComplete();
					}

				}
				loadingDialog.dismiss();
			}

			@Override
			public void onCancelled(String resultString) {

			}
		});
	}

	/**
	 * 选择社区后
	 * 
	 * @param community
	 */
	public void onCommunityClick(final Community community) {
		LogUtils.e(tag, "type---" + type + "--community--》" + community.toString());
		// Stored globally before any request, so the choice stays current even if the permission
		// or house request later fails.
		Constant.setCommunity(community);
		//刷新社区
		if (MainActivity.instance != null) {
			MainActivity.instance.onRefreshCommunity(community);
		}

		//未登录 不带token获取权限
		if (!Constant.isLogined()) {
			// role stays null unless a single-house lookup on this screen has already set it.
			String houseGuid = role == null ? null : role.getHouseGuid();
			PermissionUtils.loadPermissionByCommunityGuidNoToken(community.getCommunityGuid(), houseGuid, new PermissionUtils.PermissionCallback() {

				@Override
				public void onSuccess(String resultString) {
					permission = JSON.parseObject(resultString, UserPermission.class);
					freshUserIdentityInfo(community, role, permission);
				}

				@Override
				public void onError(HttpErrorResult result) {
					toast("权限获取失败");
				}
			} );
		    } else {

			// Logged-in users with launch types other than 1 and 3 are routed by how many verified
			// houses they have in this community.
			if (type != 1 && type != 3) {

				
				//已入住社区  选择社区获取房间列表
				HouseUtils.loadVerifyHouseByCommunityGuid(community.getCommunityGuid(), new HouseUtils.HouseCallBack() {

					@Override
					public void onSuccess(String result) {

						LogUtils.e(tag, "选社区 获取房间成功！  " + result);
						House h = JSON.parseObject(result, House.class);
						List<UserRole> houseList = h.getUserHouse();
						// Zero houses leads to verification, one house loads permissions and signs
						// in, and two or more open the house picker.
						if (houseList == null || houseList.isEmpty()) {
							
							//没有已入住房间  清除本地保存的之前的房间信息
							noHouseClearHistoryHouseInfo(community);
							
							//没有已入住房间 ------- 自动进入认证 
							enterVerifyProcess(community, 0);
							finish();
						} else if (houseList.size() == 1) {

							//一个已入住房间信息 ----------自动登录
							LOG.t7("选社区 获取房间成功！  一个房间 --------  ");
							// Kept in the field so freshUserIdentityInfo and later not-logged-in
							// requests see this house.
							role = houseList.get(0);
							PermissionUtils.loadPermissionByCommunityGuid(community.getCommunityGuid(), role.getHouseGuid(), new PermissionUtils.PermissionCallback() {

								@Override
								public void onSuccess(String resultString) {
									permission = JSON.parseObject(resultString, UserPermission.class);
									freshUserIdentityInfo(community, role, permission);
								}

								@Override
								public void onError(HttpErrorResult result) {
									toast("权限获取失败");
								}
							});

						} else {
							
							//多余一个已入住房间 跳转到房间选择页面
							toast("请选择您的房间");
							Intent hIntent = new Intent(CommunityActivity.this, HouseActivity.class);
							// HouseActivity gets the whole house list and the community guid so
							// the user can choose; this screen closes right after starting it.
							hIntent.putExtra("houseList", (Serializable) houseList);
							hIntent.putExtra("communityGuid", community.getCommunityGuid());
							startActivityForResult(hIntent, 100);
							finish();
						}

					}

					@Override
					public void onError(HttpErrorResult result) {

						LogUtils.e(tag, "选社区 获取房间onError  " + result);
						toast("房间加载失败");
					}

				});
			}else {
				//未入住 --> 清除本地保存的之前的房间信息
				noHouseClearHistoryHouseInfo(community);
				//入住认证
				enterVerifyProcess(community, 0);
				finish();			
			}
			}
	}
	
	/**
	 * 没有已入住房间 --> 清除本地保存的之前的房间信息
	 * @param community
	 */
	private void noHouseClearHistoryHouseInfo(Community community) {
		// Keeps the new community in MainActivity but resets its permission and role to null, so
		// no earlier house stays active.
		MainActivity.instance.onRefreshCommunity(community);
		MainActivity.instance.onRefreshPermission(null);
		MainActivity.instance.onRefreshRole(null);
	}

	/**
	 * 
	 * @param community
	 * @param type
	 *            0 认证
	 * 
	 */
	private void enterVerifyProcess(Community community, int type) {

		LogUtils.e(tag, "进入认证流程");
		// Verify1Activity receives the step type and the community; request code 100 matches the
		// one used for the house picker.
		Intent intent = new Intent(this, Verify1Activity.class);
		intent.putExtra("type", type);
		intent.putExtra("communityInfo", community);
		startActivityForResult(intent, 100);
		toast("请填写您的房间！");
	}

	/**
	 * 获取身份信息后刷新
	 * @param community
	 * @param role
	 * @param permission
	 */
	private void freshUserIdentityInfo(Community community, UserRole role, UserPermission permission) {
		// MainActivity's role is updated only when a role exists, while community and permission
		// are always pushed before the screen closes.
		if (role != null) {
			//刷新房间信息
			MainActivity.instance.onRefreshRole(role);
		}
		//刷新社区
		MainActivity.instance.onRefreshCommunity(community);
		//刷新权限
		MainActivity.instance.onRefreshPermission(permission);
		finish();
		toast("欢迎回来！");

	}

	// 获取位置
	private void requestLL() {
		// A new client is created on each call and stopped after its first fix, so each refresh
		// asks for exactly one location.
		final LocationClient locationClient = new LocationClient(getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		// Results come back in Baidu bd09ll coordinates, which are what the community request
		// receives.
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度，默认值gcj02
		option.setOpenGps(true);// 打开gps
		option.setIgnoreKillProcess(false);
		option.SetIgnoreCacheException(false);
		option.setEnableSimulateGps(false);
		locationClient.setLocOption(option);
		BDLocationListener myListener = new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation bdLocation) {
				// A null location leaves the previous coordinates, which are 0.0 before any fix.
				if (bdLocation != null) {
					latitude = bdLocation.getLatitude();
					longitude = bdLocation.getLongitude();
				}
				Log.e(tag, "--requestLL--latitude-->" + latitude + "---->" + longitude);
				// Only when both are negative are they reset: (-1, -2) becomes (0, 0), but (-1, 5)
				// is kept.
				if (latitude < 0 && longitude < 0) {
					latitude = 0;
					longitude = 0;
				}
				// The coordinates are saved before loading, so the stored location matches the one
				// used for the request.
				saveInitLocationInfo();
				getCommunity();
				locationClient.stop();
			}
		};
		locationClient.registerLocationListener(myListener);
		locationClient.start();
		locationClient.requestLocation();
	}

	private void saveInitLocationInfo() {
		// If building the JSON throws, null is stored under "initLocation".
		String initLocationInfo = null;
		try {
			JSONObject json = new JSONObject();
			json.put("longitude", longitude);
			json.put("latitude", latitude);
			initLocationInfo = json.toString();
		} catch (Exception e) {
		}
		PreferenceUtil.get().setString("initLocation", initLocationInfo);
	}

	/**
	 * Both start at 0.0 and are overwritten by each non-null location fix.
	 */
	private double latitude, longitude;

}
