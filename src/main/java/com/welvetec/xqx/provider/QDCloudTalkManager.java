/*
 * Singleton front end that ties a cloud talk manager and an open-door manager to one registered
 * user. register builds both managers when they are absent, stores the user through UserManager,
 * then registers with the talk manager; release drops them again. Other methods pass work on only
 * while the manager they need exists, and otherwise report a failure to the callback or do
 * nothing. openDoor gathers the macs of the user's saved devices into a bundle for the open-door
 * manager.
 */
package com.welvetec.xqx.provider;

import android.content.Context;

import com.welvetec.provider.opendoor.OpenDoorManager;
import com.welvetec.provider.opendoor.bean.QDAccessResult;
import com.welvetec.provider.opendoor.bundle.OpenDoorBundle;
import com.welvetec.provider.opendoor.callback.IOpenDoorCallback;
import com.welvetec.xqx.provider.manager.UserManager;
import com.welvetec.xqx.provider.bean.Device;
import com.welvetec.xqx.provider.bean.Host;
import com.welvetec.xqx.provider.bean.QDTalkResult;
import com.welvetec.xqx.provider.bean.User;
import com.welvetec.xqx.provider.callback.IGetGateDevicesCallback;
import com.welvetec.xqx.provider.callback.IRegisterCallback;
import com.welvetec.xqx.provider.talk.CloudTalkManager;
import com.welvetec.xqx.sdk.common.config.ServerConfig;

import java.util.List;

public class QDCloudTalkManager {

    private final String TAG = QDCloudTalkManager.class.getSimpleName();
    /**
     * Null until register and again after release; the talk-related methods check it to tell
     * whether registration is in place.
     */
    private CloudTalkManager mCloudTalkManager;

    /**
     * Package-private, so callers outside this package reach the shared object through
     * getInstance.
     */
    QDCloudTalkManager() {

    }

    public static QDCloudTalkManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Managers are built only when null, so repeated register calls reuse them and only the user
     * is set again before the talk registration.
     */
    public synchronized void register(Context context, String userId, String talkToken, String domain, IRegisterCallback callback) {
        if (mCloudTalkManager == null) {
            mCloudTalkManager = new CloudTalkManager(context);
        }
        if (mOpenDoorManager == null) {
            mOpenDoorManager = new OpenDoorManager(context);
        }
        UserManager.getInstance().init(context);
        User user = new User(userId, talkToken, domain);
        UserManager.getInstance().setUser(user);
        mCloudTalkManager.register(context, user, callback);
    }

    /**
     * After this call, getGateDeviceList and openDoor answer with a failure, and the other calls do
     * nothing or return "" until register runs again.
     */
    public synchronized void release() {
        if (mCloudTalkManager != null) {
            mCloudTalkManager.release();
            // Nulling it lets a later register build a fresh CloudTalkManager rather than reuse
            // the released one.
            mCloudTalkManager = null;
        }
        mOpenDoorManager = null;
    }

    public void debugLog(boolean debugOn) {
        // The static flag is set even before register, but an OpenDoorManager that register
        // creates later does not receive the flag from this call.
        ServerConfig.testMode = debugOn;
        if (mOpenDoorManager != null) {
            mOpenDoorManager.debugLog(debugOn);
        }
    }

    public String getSDKVersion() {
        return mCloudTalkManager != null ? mCloudTalkManager.getSdkVersion() : "";
    }

    public String getSDKBuildNo() {
        return mCloudTalkManager != null ? mCloudTalkManager.getBuildNo() : "";
    }

    public void setSDKHost(Host host) {
        // Only Host.API selects the API environment; any other value, null included, selects QA.
        ServerConfig.applyEnvironment(Host.API == host ? ServerConfig.Environment.API : ServerConfig.Environment.QA);
    }

    public void getGateDeviceList(String userId, List<String> macList, IGetGateDevicesCallback callback) {
        if (mCloudTalkManager != null) {
            mCloudTalkManager.getGateDeviceList(userId, macList, callback);
        } else if (callback != null) {
            callback.onGetDevicesResult(QDTalkResult.ERROR_GET_GATES_FAILURE);
        }
    }


    public void setCallNoDisturbTime(String userId, String callNoDisturbTime) {
        if (mCloudTalkManager != null) {
            mCloudTalkManager.setConfig(userId, callNoDisturbTime);
        }
    }

    /**
     * Class initialization runs once, so the instance is created on the first getInstance call and
     * concurrent first calls share it.
     */
    private static final class SingletonHolder {
        private static final QDCloudTalkManager instance = new QDCloudTalkManager();
    }

    /**
     * ---------------------------------------扫描开门 bleAccess------------------------------------------------
     */

    private OpenDoorManager mOpenDoorManager;

    /**
     * Answers ERROR_OPEN_DOOR_FAILURE if register has not run or release came after it.
     */
    public void openDoor(String userId, IOpenDoorCallback callback) {
        if (mOpenDoorManager == null) {
            if (callback != null) {
                callback.onOpenDoorResult("", QDAccessResult.ERROR_OPEN_DOOR_FAILURE);
            }
            return;
        }
        User user = UserManager.getInstance().getUser(userId);
        List<Device> deviceList = null;
        if (user != null) {
            deviceList = user.getDeviceList();
        }
        // A user with no record, with no device list or with an empty list ends here, and the
        // callback gets an empty mac string.
        if (deviceList == null || deviceList.isEmpty()) {
            if (callback != null) {
                callback.onOpenDoorResult("", QDAccessResult.ERROR_BLEDEVICE_NULL);
            }
        } else {
            OpenDoorBundle.OpenDoorBundleBuilder builder = new OpenDoorBundle.OpenDoorBundleBuilder();
            builder.setAppUserId(1234567890L);
            // Adds every device saved for the user.
            for (Device device : deviceList) {
                builder.addDeviceBundle(device.getMac());
            }
            // The bundle is built only after every device is added, and the callback is handed on
            // unchanged.
            mOpenDoorManager.openDoor(builder.build(), callback);
        }
    }

}
