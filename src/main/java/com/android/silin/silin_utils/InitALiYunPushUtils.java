/*
 * Sets up push delivery. initCloudChannel creates the notification channel, starts the push SDK
 * and registers the device; when both a device id and a user guid exist, it binds the account. A
 * successful bind triggers an upload of the device id to the app server. The isALiyunDeviceIdUp
 * preference tracks that upload, so later binds skip it until an upload error resets it. Bind and
 * upload results are stored in preferences; unbinding only logs.
 */
package com.android.silin.silin_utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.HuaWeiRegister;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.android.silin.Constant;
import com.android.silin.utils.LogUtils;
import com.android.silin.utils.PreferenceUtil;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class InitALiYunPushUtils {

    private static final String TAG = "ALiYunReceiver";
    /**
     * Set by initCloudChannel; the register callback reads the device id from this instance.
     */
    private static CloudPushService pushService;

    /**
     * 初始化阿里云推送通道，注册成功后保存设备deviceId，并在有用户信息时绑定账号。
     */

    public static void initCloudChannel(Context applicationContext) {
        // 创建notificationChannel
        createNotificationChannel(applicationContext);
        // The factory is initialised before the service is requested, and the service is checked
        // for null below.
        PushServiceFactory.init(applicationContext);
        pushService = PushServiceFactory.getCloudPushService();
        LogUtils.e(TAG, "initCloudChannel--pushService：" + pushService);
        if (pushService != null) {
            // The vendor registrations that follow this call are started without waiting for its
            // callback.
            pushService.register(applicationContext, new CommonCallback() {
                @Override
                public void onSuccess(String response) {
                    LogUtils.e(TAG, "init cloudchannel success" + "----设备号--->" + pushService.getDeviceId());
                    // Saved on every successful registration, replacing any earlier value under
                    // ailiyunDeviceId.
                    PreferenceUtil.get().setString("ailiyunDeviceId",pushService.getDeviceId());
                    // Binding needs both a device id and a user guid; with no user known at
                    // registration time, this path ends without a bind.
                    if(pushService.getDeviceId()!=null&&Constant.getUser_guid()!=null
                            &&Constant.getUser_guid()!=null) {
                        bindAccountToDeviceId(pushService, Constant.getUser_guid());
                    }
                }

                @Override
                public void onFailed(String errorCode, String errorMessage) {
                    LogUtils.e(TAG, "init cloudchannel failerr:" + errorCode + " - message:" + errorMessage);
                }
            });
            // 注册小米系统推送
            MiPushRegister.register(applicationContext, "XIAOMI_ID", "XIAOMI_KEY");
            // 注册华为系统推送
            HuaWeiRegister.register(applicationContext);
        } else {
            LogUtils.e(TAG, "CloudPushService is null");
        }
    }

    /**
     * Acts only on Android 8.0 (API 26) and later, where notifications need a channel; on older
     * versions it does nothing.
     */
    private static void createNotificationChannel(Context applicationContext) {
        // 兼容 android 8.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 通知渠道的id
            String id = "2";
            // 用户可以看到的通知渠道的名字.
            CharSequence name = "notification channel";
            // 用户可以看到的通知渠道的描述
            String description = "notification description";
            // High importance lets notifications on this channel make sound and show as heads-up.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            // 配置通知渠道的属性
            mChannel.setDescription(description);
            // 设置通知出现时的闪灯
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            // 设置通知出现时的震动
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            //最后在notificationmanager中创建该通知渠道
            NotificationManager mNotificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // If a channel with this id already exists, the platform updates only its name and
            // description, so changed lights or vibration here do not reach an existing channel.
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * 绑定账号，成功后若deviceId尚未上传则上传到服务端。
     *
     * @param cloudPushService
     * @param account
     */
    public static void bindAccountToDeviceId(final CloudPushService cloudPushService, String account) {
        // On success the bind state is stored, and the device id is uploaded unless
        // isALiyunDeviceIdUp is already true; on failure isALiyunBind becomes false and no upload
        // happens.
        cloudPushService.bindAccount(account, new CommonCallback() {

            @Override
            public void onSuccess(String response) {
                LogUtils.e(TAG, " bindAccountToDeviceId--- onSuccess--》" + response);
                PreferenceUtil.get().setBoolean("isALiyunBind",true);
                // Example: the first bind with no earlier upload sends the id. Once
                // upALiYunDeviceId succeeds, later binds see true and skip it, while an upload
                // error resets the flag so the next bind tries again.
                if(!PreferenceUtil.get().getBoolean("isALiyunDeviceIdUp",false)&&cloudPushService.getDeviceId()!=null) {
                    upALiYunDeviceId(cloudPushService.getDeviceId());
                }
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                LogUtils.e(TAG, " bindAccountToDeviceId----- onFailed--" + errorCode + "--s1--》" + errorMessage);
                PreferenceUtil.get().setBoolean("isALiyunBind",false);
            }
        });

    }

    /**
     * 解绑账号
     *
     * @param cloudPushService
     */
    public static void unBindAccount(CloudPushService cloudPushService) {
        // Only logs the outcome; isALiyunBind keeps its stored value.
        cloudPushService.unbindAccount(new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, " unBindAccount -----onSuccess---");
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                LogUtils.e(TAG, " unBindAccount -----onFailed--" + errorCode + "----s1--->" + errorMessage);
            }
        });

    }
    public static void upALiYunDeviceId(String deviceId){
        // Returns without sending when the token, app id or client id is missing, which leaves
        // isALiyunDeviceIdUp unchanged, so a later bind tries the upload again.
        if(Constant.getToken()==null||Constant.app_id==null||Constant.getClient_id()==null){return;}
        RequestParams params=new RequestParams(Constant.A_LI_YUN_DEVICEID_URL);
        // Client id, token and app id are read from Constant at call time and sent as headers.
        params.addHeader("X-Client-Id",Constant.getClient_id());
        params.addHeader("Content-Type","application/json;charset=utf-8");
        params.addHeader("X-Token",Constant.getToken());
        params.addHeader("X-App-Id",Constant.app_id);
        params.addBodyParameter("deviceId",deviceId);
        params.addBodyParameter("platform","ANDROID");
        params.setAsJsonContent(true);//参数以json格式提交
        LogUtils.e(TAG,"---upALiYunDeviceId--request-->");

        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>(){

            @Override
            public void onSuccess(String result) {
                LogUtils.e(TAG, "----upALiYunDeviceId--onSuccess-->" + result);
                // The upload flag is set true only here and false on error; a cancelled request
                // leaves it unchanged.
                PreferenceUtil.get().setBoolean("isALiyunDeviceIdUp",true);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.e(TAG,"----upALiYunDeviceId--onError->"+ex);
                PreferenceUtil.get().setBoolean("isALiyunDeviceIdUp",false);

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

}
