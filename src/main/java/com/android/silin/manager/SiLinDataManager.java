/*
 * Lazily created singleton that fetches the repair list and the pass whitelist with HTTP GET
 * through CommonHttpRequest, parses the JSON text with fastjson, and reports a bean or an error to
 * an OnDataCallBack. It also registers the current user with QDCloudTalkManager. Each request
 * handler sends null responses and parse exceptions to its own onError with a null
 * HttpErrorResult, so callers see one failure path for both network and parsing failures. The
 * caller's callback may be null, and results are then dropped. The whitelist fetch also stores the
 * raw JSON through Constant before reporting.
 */
package com.android.silin.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.android.silin.CommonHttpRequest;
import com.android.silin.Constant;
import com.android.silin.beans.BaoXiuData;
import com.android.silin.beans.HttpErrorResult;
import com.android.silin.beans.PassportWhiteList;
import com.android.silin.interfaces.OnDataCallBack;
import com.android.silin.utils.MD5Util;
import com.welvetec.xqx.provider.QDCloudTalkManager;
import com.welvetec.xqx.provider.bean.QDTalkResult;
import com.welvetec.xqx.provider.callback.IRegisterCallback;

public class SiLinDataManager {

    private static final String TAG = SiLinDataManager.class.getName();
    private static SiLinDataManager siLinDataManager;

    private SiLinDataManager() {
    }

    /**
     * Double-checked lock, so concurrent first calls create only one instance and later calls skip
     * the lock.
     */
    public static SiLinDataManager get() {
        if (siLinDataManager == null) {
            synchronized (SiLinDataManager.class) {
                if (siLinDataManager == null) {
                    siLinDataManager = new SiLinDataManager();
                }
            }
        }
        return siLinDataManager;
    }

    /**
     * The URL fills Constant.baoXiuListUrl's format slots in the order state, onceNum, page, so
     * the template must expect them in that order. The call succeeds only when the parsed
     * BaoXiuData has non-null content.
     */
    public void getBaoXiuList(int page, String state, int onceNum, final OnDataCallBack onDataCallBack) {

        String url = String.format(Constant.baoXiuListUrl, state, onceNum, page);
        CommonHttpRequest.get().requestDataGet(url, true, new CommonHttpRequest.RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "onSuccess--url:" + url + "---报修列表--onCompleted--" + result);
                if (result == null) {
                    // Calling the anonymous callback's own onError forwards a null error to the
                    // caller, the same path used for empty content and parse exceptions.
                    onError(null);
                    return;
                }
                try {
                    BaoXiuData baoxiuData = JSON.parseObject(result, BaoXiuData.class);
                    if (baoxiuData.getContent() != null) {
                        if (onDataCallBack != null) {
                            onDataCallBack.onSuccess(baoxiuData);
                        }
                    } else {
                        onError(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onError(null);
                }
            }

            @Override
            public void onError(HttpErrorResult httpErrorResult) {
                Log.d(TAG, "onError--:" + httpErrorResult);
                if (onDataCallBack != null) {
                    onDataCallBack.onError(httpErrorResult);
                }
            }

            @Override
            public void onFinished() {
                Log.d(TAG, "onFinished--:");
            }

            @Override
            public void onCancelled(String message) {
                Log.d(TAG, "onCancelled--:");
            }
        });

    }

    public void getPassportWhiteList(final OnDataCallBack onDataCallBack) {
        CommonHttpRequest.get().requestDataGet(Constant.passportWhiteListUrl, true, new CommonHttpRequest.RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "onSuccess--url:" + Constant.passportWhiteListUrl + "---getPassportWhiteList--onCompleted--" + result);
                if (result == null) {
                    onError(null);
                    return;
                }
                try {
                    PassportWhiteList passportWhiteList = JSON.parseObject(result, PassportWhiteList.class);
                    // The raw text is stored only after parseObject returned without throwing, so
                    // text that throws during parsing is not saved and reaches onError instead.
                    Constant.savePassportWhiteList(result);
                    if (onDataCallBack != null) {
                        onDataCallBack.onSuccess(passportWhiteList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onError(null);
                }
            }

            @Override
            public void onError(HttpErrorResult httpErrorResult) {
                Log.d(TAG, "getPassportWhiteList--onError--:" + httpErrorResult);
                if (onDataCallBack != null) {
                    onDataCallBack.onError(httpErrorResult);
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onCancelled(String message) {

            }
        });
    }

    /**
     * 用当前用户的guid注册云对讲
     */
    public void registerQDCloudTalkManager(Context context) {
        String userGuId = Constant.getUser_guid();
        // Without a user guid there is nothing to register, so the method returns before touching
        // the SDK.
        if (TextUtils.isEmpty(userGuId)) {
            Log.d(TAG, "registerQDCloudTalkManager--register--userGuId is " + userGuId);
            return;
        }
        // The token is produced by MD5Util.encode from the guid joined with a fixed suffix, so it
        // depends only on the current user guid.
        String token = MD5Util.encode(userGuId + "YOUR_TOKEN_SALT");
        Log.d(TAG, "registerQDCloudTalkManager--register--userGuId：" + userGuId);
        QDCloudTalkManager.getInstance().register(context, userGuId, token, "T016", new IRegisterCallback() {
            @Override
            public void onResult(QDTalkResult qdTalkResult) {
                Log.d(TAG, "registerQDCloudTalkManager--register...");
                // The result is only logged, so a failed or null registration reports nothing back
                // to any caller.
                if (qdTalkResult != null) {
                    Log.d(TAG, "registerQDCloudTalkManager--register..." + "onResult:" + qdTalkResult.getUserTips());
                    if (qdTalkResult.isSuccess()) {
                        Log.d(TAG, "registerQDCloudTalkManager--CloudTalk..." + "sdk_version:" + QDCloudTalkManager.getInstance().getSDKVersion());
                    }
                }
            }
        });
    }
}
