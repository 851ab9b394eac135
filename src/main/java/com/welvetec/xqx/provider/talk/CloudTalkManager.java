/*
 * Entry point that wires the talk features together. The constructor sets up the HTTP layer and
 * the talk settings. register logs the user into the talk library and maps each status event to a
 * result code. getGateDeviceList queries the gates for the given rooms, converts them to devices
 * and saves them on the user through UserManager; those devices reach preferences only if
 * UserManager.init has been called. Version and build numbers come from manifest meta-data,
 * setConfig forwards a no-disturb slot, and release stops the HTTP queue and resets the talk
 * delegate.
 */
package com.welvetec.xqx.provider.talk;

import android.content.Context;

import com.welvetec.xqx.provider.bean.QDTalkResult;
import com.welvetec.xqx.provider.bean.User;
import com.welvetec.xqx.provider.callback.IGetGateDevicesCallback;
import com.welvetec.xqx.provider.callback.IRegisterCallback;
import com.welvetec.xqx.provider.json.AppMetaData;
import com.welvetec.xqx.provider.manager.DeviceConverter;
import com.welvetec.xqx.provider.manager.UserManager;
import com.welvetec.xqx.provider.talk.delegate.SettingDelegate;
import com.welvetec.xqx.provider.talk.delegate.TalkDelegate;
import com.welvetec.xqx.provider.talk.listener.TalkListener;
import com.welvetec.xqx.provider.talk.request.TalkRequest;
import com.welvetec.xqx.provider.talk.request.params.QueryPassGatesRequest;
import com.welvetec.xqx.provider.talk.response.GateListResponse;
import com.welvetec.xqx.provider.talk.status.TalkStatus;
import com.welvetec.xqx.sdk.common.BaseActivity;
import com.welvetec.xqx.sdk.common.HttpManager;
import com.welvetec.xqx.sdk.common.http.BaseRequest;
import com.welvetec.xqx.sdk.common.http.ResponseListener;
import com.welvetec.xqx.sdk.common.http.ResultCallback;
import com.welvetec.xqx.sdk.common.util.LogUtils;

import java.util.List;

public class CloudTalkManager {

    private Context context;

    public CloudTalkManager(Context context) {
        // Keeps only the application context, so the manager does not hold an activity.
        this.context = context.getApplicationContext();
        /**
         * Http配置初始化
         */
        HttpManager.getInstance().init(context.getApplicationContext(), new HttpManager.ActivityCallback() {
            @Override
            public void onActivityReady(BaseActivity activity, BaseRequest req, ResponseListener l) {
                // The activity callback only logs "reLogin"; it performs no other action.
                LogUtils.debugWithTag("CloudTalkManager", "reLogin");
            }
        });
        /**
         * 通话配置
         */
        SettingDelegate.getInstance().init(context);
    }

    /**
     * 注册通话库，以进行通话功能，通话分为两种情况。<br>
     * 1. 别的系统跨系统呼叫到app.<br>
     * 2. app远程呼叫。<br>
     *
     * @param context  上下文对象
     * @param user     主系统用户信息
     * @param callback 通话库注册结果回调
     */
    public void register(Context context, User user, IRegisterCallback callback) {
        LogUtils.debugWithTag("CloudTalkManager", "register...user:%s", user);
        // The domain gets a trailing hyphen before being passed, e.g. domain "abc" is sent as
        // "abc-". A null domain throws here, before login starts.
        TalkDelegate.getInstance().login(context.getApplicationContext(), user.getDomain().concat("-"), user.getUserId(), user.getTalkToken(), new TalkListener() {
            @Override
            public void onEvent(TalkStatus state) {
                LogUtils.debugWithTag("CloudTalkManager", "register...onState:%s", state);
                // Any status not listed in the switch below is reported as OK.
                QDTalkResult result = QDTalkResult.OK;
                switch (state) {
                    case INIT_FAILURE:
                        result = QDTalkResult.ERROR_INIT_FAILURE;
                        break;
                    case LOGIN_FAILURE:
                        result = QDTalkResult.ERROR_LOGIN_FAILURE;
                        break;
                    case LOGOUT:
                        result = QDTalkResult.ERROR_LOGOUT;
                        break;
                    case LOGOUTED:
                        result = QDTalkResult.ERROR_LOGOUTED;
                        break;
                    case NO_READ_PHONE_STATE_PERMISSION:
                        result = QDTalkResult.ERROR_NO_READ_PHONE_STATE_PERMISSION;
                        break;
                    case NO_RW_SDCARD_PERMISSION:
                        result = QDTalkResult.ERROR_NO_RW_SDCARD_PERMISSION;
                        break;
                }
                // A null callback is allowed; the status is then only logged.
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }


    /**
     * 获取门口机设备列表
     *
     * @param userId     用户标识
     * @param roomIdList roomCodes房号集合
     * @param callback   获取结果回调
     */
    public void getGateDeviceList(final String userId, List<String> roomIdList, IGetGateDevicesCallback callback) {
        LogUtils.debugWithTag("CloudTalkManager", "getGateDeviceList...userId:%s, roomIdList:%s", userId, roomIdList);
        // The room list is wrapped in the query request and sent through TalkRequest, which parses
        // the reply as GateListResponse.
        QueryPassGatesRequest request = new QueryPassGatesRequest(roomIdList);
        TalkRequest talkRequest = new TalkRequest(request);
        talkRequest.exec(new ResultCallback<GateListResponse>(GateListResponse.class) {
            @Override
            public void success(GateListResponse rsp) {
                // Devices are saved before the callback fires, so a listener that reads
                // UserManager on OK sees the new devices.
                handleGateList(rsp);
            }

            public void handleGateList(GateListResponse response) {
                // The converter drops gates without a Bluetooth MAC. An empty resulting list still
                // overwrites the saved device list.
                UserManager.getInstance().saveDeviceList(userId, DeviceConverter.toDevices(response.getGateList()));
                if (callback != null) {
                    callback.onGetDevicesResult(QDTalkResult.OK);
                }
            }

            @Override
            public void error() {
                // Any failure the request reports collapses into the single gate-list error code
                // 2100.
                if (callback != null) {
                    callback.onGetDevicesResult(QDTalkResult.ERROR_GET_GATES_FAILURE);
                }
            }
        });
    }

    /**
     * 获取SDK版本号
     *
     * @return sdk版本号
     */
    public String getSdkVersion() {
        // Returns "" when the manifest lacks SDK_VERSION or holds a value that is neither a String
        // nor an Integer.
        return AppMetaData.getMetaData(context, "SDK_VERSION");
    }

    /**
     * 获取SDK打包号
     *
     * @return SDK打包号
     */
    public String getBuildNo() {
        return AppMetaData.getMetaData(context, "BUILD_NO");
    }

    /**
     * The value is the no-disturb slot "HH:MM-HH:MM"; it applies whatever the key.
     */
    public void setConfig(String key, String value) {
        // Splits at the first hyphen only. For example, "22:00-07:00" gives start "22:00" and end
        // "07:00", and a value without a hyphen gives an empty end. A null value throws.
        String[] slot = value.split("-", 2);
        SettingDelegate.getInstance().setNoDisturbTime(slot[0], slot.length > 1 ? slot[1] : "");
    }

    /**
     * 释放
     */
    public void release() {
        LogUtils.debugWithTag("CloudTalkManager", "release");
        // Stops the HTTP queue first, then resets the talk delegate.
        HttpManager.getInstance().stopQueue();
        TalkDelegate.getInstance().reset();
    }
}
