/*
 * Wraps the account network calls (login, silent re-login, registration, verification codes,
 * password recovery and reset) around CommonHttpRequest. Each call hands the raw response body or
 * the HttpErrorResult to a caller-supplied callback. Login, registration and re-login parse the
 * body into TO_User, copy the entered password onto it and add a time query to the avatar. They
 * then store the phone as tel_last and the token as loginToken in PreferenceUtil, and bind the
 * user guid to the cloud push service. reLogin replays the stored tel_last and the cached user's
 * pwd, and it is the only method here that calls Constant.setUser and broadcasts tokenRefreshed.
 */
package com.android.silin.silin_utils;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.android.silin.CommonHttpRequest;
import com.android.silin.Constant;
import com.android.silin.activitys.LoginActivity;
import com.android.silin.beans.HttpErrorResult;
import com.android.silin.beans.TO_User;
import com.android.silin.utils.LogUtils;
import com.android.silin.utils.PreferenceUtil;
import com.networkbench.agent.impl.NBSAppAgent;

import org.json.JSONObject;

/**
 * 文件描述：用户账户相关
 */
public class UserAccountUtils {
    /**
     * Log tag used by every log line in the class.
     */
    public static String tag = "UserAccountUtils";

    // Set while a re-login request runs; calls meanwhile return and wait for its "tokenRefreshed".
    private static boolean reLogging;

    //避免重复登录
    public static synchronized void reLogin(final Context context) {
        // synchronized makes the reLogging check and set atomic across threads. The flag then
        // covers the asynchronous request itself, which the lock cannot, because the method
        // returns before the response arrives.
        final String password;
        // Returns silently when there is no cached user, no stored tel_last or no cached password,
        // or while a re-login is running. No login screen is opened in those cases.
        if (Constant.getUser() != null) {
            String phone = PreferenceUtil.get().getString("tel_last", null);
            // The password is read back from the cached user. Each success path in this class
            // writes the typed or replayed password into pwd of the parsed TO_User.
            password = Constant.getUser().user.pwd;
            if (phone == null || password == null || reLogging) {
                return;
            }
            // Set under the lock before the request is sent, so a call arriving before the
            // response returns at the reLogging check.
            reLogging = true;

            // The phone is substituted into the loginUrl template, while the password travels in
            // the body.
            String url = String.format(Constant.loginUrl, phone);
            String post = null;
            try {
                // The body is a one-field JSON object, e.g. {"password":"abc"}.
                JSONObject param = new JSONObject();
                param.put("password", password);
                post = param.toString();
            } catch (Exception ex) {

            }
            // If building the JSON threw, post stays null and the request is still sent.
            CommonHttpRequest.get().requestDataPost(url, post, false, new CommonHttpRequest.RequestCallBack() {
                @Override
                public void onSuccess(String result) {
                    LogUtils.e(tag, tag + "--reLogin--*onSuccess*--登录成功！");
                    // A null parse result, or one without the nested user, sends the user to the
                    // login screen.
                    TO_User user = JSON.parseObject(result, TO_User.class);
                    if(user == null || user.user == null) {
                        context.startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        return ;
                    }
                    // Overwrites whatever pwd the parse produced with the replayed password, so a
                    // later reLogin can read it again from the cached user.
                    user.user.pwd = password;
                    // Appends the current millisecond time as a query, e.g. "a.png" becomes
                    // "a.png?time=" followed by the millis, so the URL differs after each login. A
                    // null avatar becomes the text "null?time=...".
                    user.user.avatar = user.user.avatar+"?time="+System.currentTimeMillis();
                    PreferenceUtil.get().setString("tel_last", phone);
                    PreferenceUtil.get().setString("loginToken", user.user.token);
                    Constant.setUser(user);
                    LogUtils.e(tag, tag + "---reLogin-**--登录成功！");
                    LogUtils.e(tag, tag + "--reLogin--**--登录成功！----解析成功！user---》" + user);

                    // Sent only after the preferences and Constant.setUser are updated, so a
                    // receiver that re-reads the token sees the new one.
                    context.sendBroadcast(new Intent("tokenRefreshed"));

                    //重新绑定阿里云账号
                    CloudPushService pushService = PushServiceFactory.getCloudPushService();
                    // Binding is skipped when the push service is unavailable or the response has
                    // no userGuid; the login itself still counts as done.
                    if (pushService != null) {
                        if (user.user.userGuid != null) {
                            InitALiYunPushUtils.bindAccountToDeviceId(pushService, user.user.userGuid);
                        }
                    }
                }

                @Override
                public void onError(HttpErrorResult result) {
                    LogUtils.e(tag, tag + "--reLogin--*onError*--登录失败！resultString--》" + result.toString());
                    // Every failure opens the login screen. The context is the Application, so
                    // the screen starts in a new task.
                    context.startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }

                @Override
                public void onFinished() {
                    // reLogging is cleared only here; onCancelled leaves it unchanged.
                    reLogging = false;
                }

                @Override
                public void onCancelled(String resultString) {

                }
            });
        }
    }

    //登录
    public static void login(final String phone, final String psw, final LoginCallback callback) {
        // Same request as reLogin but with the caller's phone and password and no reLogging guard,
        // so overlapping calls each send a request.
        String url = String.format(Constant.loginUrl, phone);
        String post = null;
        try {
            JSONObject param = new JSONObject();
            param.put("password", psw);
            post = param.toString();
        } catch (Exception ex) {

        }
        CommonHttpRequest.get().requestDataPost(url, post, false, new CommonHttpRequest.RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                TO_User user = JSON.parseObject(result, TO_User.class);
                // When the parse yields null, the storing and binding are skipped, but the
                // callback below still receives the raw body as a success.
                if (user != null) {
                    // Unlike reLogin, this method does not call Constant.setUser.
                    user.user.pwd = psw;
                    user.user.avatar = user.user.avatar+"?time="+System.currentTimeMillis();
                    PreferenceUtil.get().setString("tel_last", phone);
                    PreferenceUtil.get().setString("loginToken", user.user.token);

                    //重新绑定阿里云账号
                    CloudPushService pushService = PushServiceFactory.getCloudPushService();
                    if (pushService != null) {
                        if (user.user.userGuid != null) {
                            InitALiYunPushUtils.bindAccountToDeviceId(pushService, user.user.userGuid);
                        }
                    }
                    // Tags crash reports from the NBSAppAgent SDK with the phone under the key
                    // userMobile.
                    NBSAppAgent.setUserCrashMessage("userMobile", phone);
                    LogUtils.e(tag,"绑定阿里云");
                }
                // The parameter is already a LoginCallback, so instanceof is true for any non-null
                // value and the check only filters null.
                if (callback != null && callback instanceof LoginCallback) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(HttpErrorResult result) {
                if (callback != null && callback instanceof LoginCallback) {
                    callback.onError(result);
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onCancelled(String resultString) {

            }
        });
    }

    //加载注册验证码
    public static void loadRegistVerifyCode(String phone, final VerifyCodeCallback callback) {
        // The phone goes into the registYzmUrl template, the POST has no body, and the response is
        // passed through untouched.
        String url = String.format(Constant.registYzmUrl, phone);
        CommonHttpRequest.get().requestDataPost(url, null, false, new CommonHttpRequest.RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                if (callback != null && callback instanceof VerifyCodeCallback) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(HttpErrorResult result) {
                if (callback != null && callback instanceof VerifyCodeCallback) {
                    callback.onError(result);
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onCancelled(String resultString) {

            }
        });
    }

    //注册
    public static void userRegist(final String phone, String code, final String psw, final RegistCallback callback) {
        // Unlike login, the phone travels in the JSON body together with the code and password,
        // e.g. {"mobile":...,"verifyCode":...,"password":...}, to a fixed URL.
        String url = Constant.userRegistUrl;
        String post = null;
        try {
            JSONObject param = new JSONObject();
            param.put("mobile", phone);
            param.put("verifyCode", code);
            param.put("password", psw);
            post = param.toString();
        } catch (Exception ex) {

        }
        CommonHttpRequest.get().requestDataPost(url, post, false, new CommonHttpRequest.RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                // A parseable response gets the same storing and push binding as login, so a fresh
                // registration leaves tel_last and loginToken set.
                TO_User user = JSON.parseObject(result, TO_User.class);
                if (user != null) {
                    user.user.pwd = psw;
                    user.user.avatar = user.user.avatar+"?time="+System.currentTimeMillis();
                    PreferenceUtil.get().setString("tel_last", phone);
                    PreferenceUtil.get().setString("loginToken", user.user.token);

                    //重新绑定阿里云账号
                    CloudPushService pushService = PushServiceFactory.getCloudPushService();
                    if (pushService != null) {
                        if (user.user.userGuid != null) {
                            InitALiYunPushUtils.bindAccountToDeviceId(pushService, user.user.userGuid);
                        }
                    }
                    NBSAppAgent.setUserCrashMessage("userMobile", phone);
                }
                if (callback != null && callback instanceof RegistCallback) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(HttpErrorResult result) {
                if (callback != null && callback instanceof RegistCallback) {
                    callback.onError(result);
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onCancelled(String resultString) {

            }
        });
    }

    //加载找回密码验证码
    public static void loadFindPswVerifyCode(String phone, final VerifyCodeCallback callback) {
        // Same flow as loadRegistVerifyCode; only the URL template differs.
        String url = String.format(Constant.find_psw_yzmUrl, phone);
        CommonHttpRequest.get().requestDataPost(url, null, false, new CommonHttpRequest.RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                if (callback != null && callback instanceof VerifyCodeCallback) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(HttpErrorResult result) {
                if (callback != null && callback instanceof VerifyCodeCallback) {
                    callback.onError(result);
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onCancelled(String resultString) {

            }
        });
    }

    //找回密码校验验证码
    public static void findPassword(String phone, String yzm, final FindPswCallback callback) {
        // A GET with phone and code formatted into find_pswUrl in that order, so the template must
        // take the phone first and the code second.
        String url = String.format(Constant.find_pswUrl, phone, yzm);
        CommonHttpRequest.get().requestDataGet(url, false, new CommonHttpRequest.RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                if (callback != null && callback instanceof FindPswCallback) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(HttpErrorResult result) {
                if (callback != null && callback instanceof FindPswCallback) {
                    callback.onError(result);
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onCancelled(String resultString) {

            }
        });
    }

    //重设密码
    public static void reSetPassword(String phone, String psw, final ReSetPswCallback callback) {
        String url = String.format(Constant.reSetPswUrl, phone);
        // The new password is sent as the raw PUT body, not wrapped in JSON as in login.
        CommonHttpRequest.get().requestDataPut(url, psw, false, new CommonHttpRequest.RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                if (callback != null && callback instanceof ReSetPswCallback) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(HttpErrorResult result) {
                if (callback != null && callback instanceof ReSetPswCallback) {
                    callback.onError(result);
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onCancelled(String resultString) {

            }
        });
    }

    /**
     * All five callback interfaces share the same pair: onSuccess gets the raw response text and
     * onError gets the HttpErrorResult. onFinished and onCancelled from CommonHttpRequest are not
     * passed on.
     */
    public interface LoginCallback {
        void onSuccess(String result);

        void onError(HttpErrorResult result);
    }

    public interface VerifyCodeCallback {
        void onSuccess(String result);

        void onError(HttpErrorResult result);
    }

    public interface RegistCallback {
        void onSuccess(String result);

        void onError(HttpErrorResult result);
    }

    public interface FindPswCallback {
        void onSuccess(String result);

        void onError(HttpErrorResult result);
    }

    public interface ReSetPswCallback {
        void onSuccess(String result);

        void onError(HttpErrorResult result);
    }
}
