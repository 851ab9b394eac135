/*
 * Wraps the call SDK: setup, login and logout, call events and incoming instant messages. init
 * checks the phone-state permission and initializes the agent. On the first successful pass in the
 * main process it also installs the login listener, call service, call and IM local-broadcast
 * receivers and the snapshot listener. Login results reach a softly held TalkListener. Call
 * broadcasts go to a softly held CallListener, or to a delayed incoming-call activity when none is
 * set. TimerDelegate timers keyed by call id handle the launch delay and the no-answer timeout.
 * logout clears the initialized flag, so the next login runs init again.
 */
package com.welvetec.xqx.provider.talk.delegate;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.justalk.cloud.lemon.MtcCall;
import com.justalk.cloud.lemon.MtcCli;
import com.justalk.cloud.lemon.MtcConstants;
import com.justalk.cloud.lemon.MtcIm;
import com.justalk.cloud.lemon.MtcMdm;
import com.justalk.cloud.lemon.MtcUser;
import com.welvetec.xqx.provider.bean.Message;
import com.welvetec.xqx.provider.talk.justalk.agent.JustalkAPIAgent;
import com.welvetec.xqx.provider.talk.justalk.juscall.JusCallImpl;
import com.welvetec.xqx.provider.talk.listener.TalkListener;
import com.welvetec.xqx.provider.talk.status.TalkStatus;
import com.welvetec.xqx.sdk.common.CommonConfig;
import com.welvetec.xqx.sdk.common.HttpManager;
import com.welvetec.xqx.sdk.common.listener.ListenerRegistry;
import com.welvetec.xqx.sdk.common.util.AndroidUtils;
import com.welvetec.xqx.sdk.common.util.LogUtils;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * @Package com.welvetec.xqx.provider.talk.delegate
 * @Description: 呼叫模块代理类
 */

public class TalkDelegate implements ListenerRegistry.Listener2 {
    /**
     * Holder-class idiom: the instance is created lazily on the first getInstance call.
     */
    private static final class InstanceHolder {
        private static TalkDelegate instance = new TalkDelegate();
    }

    private TalkDelegate() {}

    public static TalkDelegate getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Set by the first successful init and cleared by logout. login reads it to decide whether
     * init must run.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * The agent is initialized on every call and must return 1, otherwise the result is
     * INIT_FAILURE. The one-time setup runs only when the flag flips from false to true. In a
     * non-main process the flag is still set, so that process never installs receivers.
     */
    public TalkStatus init(Context context) {
        LogUtils.debugWithTag("QDTalkDelegate", "init...");

        // Runtime permissions apply from API 23. On API 22 and below this check is skipped.
        if (Build.VERSION.SDK_INT > 22) {
            int result = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
            if(result != PackageManager.PERMISSION_GRANTED) {
                return TalkStatus.NO_READ_PHONE_STATE_PERMISSION;
            }
        }

        int initRc = JustalkAPIAgent.init(context, CommonConfig.ServerConfig.appKey);
        if(initRc != 1){
            return TalkStatus.INIT_FAILURE;
        }
        // compareAndSet makes concurrent or repeated init calls run the setup block once per
        // initialized cycle.
        if(initialized.compareAndSet(false, true)) {
            if (AndroidUtils.isMainProcess(context)) {
                JustalkAPIAgent.setListener(loginListener);
                initMtc(context);
                registerServices(context);
                ListenerRegistry.getInstance().addListener(this);
                SnapshotDelegate.getInstance().listenForSnapshot();
            }
        }
        return TalkStatus.INIT_OK;
    }

    /**
     * Callback references are cleared before logout. A cleared SoftReference returns null, so the
     * logout events raised afterwards are not reported to the old login callback.
     */
    public void reset() {
        if(loginCallbackRef != null) {
            loginCallbackRef.clear();
        }
        if(callListenerRef != null) {
            callListenerRef.clear();
        }
        if(imListeners != null) {
            imListeners.clear();
        }
        TimerDelegate.getInstance().shutdown();

        logout();
    }

    /**
     * Null-tolerant dereference. It returns null both for a missing reference and for one that was
     * cleared or collected.
     */
    private <T> T deref(SoftReference<T> ref) {
        if(ref != null) {
            return ref.get();
        } else {
            return null;
        }
    }

    /**
     * Held softly, so the caller must keep its own strong reference. If the garbage collector
     * clears it, login events are silently dropped.
     */
    private SoftReference<TalkListener> loginCallbackRef;
    /**
     * Turns the agent's asynchronous login and logout callbacks into TalkStatus events on the
     * current login callback.
     */
    private final JustalkAPIAgent.LoginListener loginListener = new JustalkAPIAgent.LoginListener() {
        @Override
        public void mtcAuthRequire(String id, String nonce) {
            LogUtils.debugWithTag("QDTalkDelegate", "mtcAuthRequire...id:%s, nonce:%s", id, nonce);
        }

        @Override
        public void mtcLoginOk() {
            LogUtils.debugWithTag("QDTalkDelegate", "mtcLoginOk...");
            HttpManager.getInstance().setDebug(true);
            TalkListener callback = deref(loginCallbackRef);
            if(callback != null) {
                callback.onEvent(TalkStatus.LOGIN_OK);
            }
        }

        @Override
        public void mtcLoginDidFail() {
            LogUtils.debugWithTag("QDTalkDelegate", "mtcLoginDidFail...state:%d", MtcCli.Mtc_CliGetState());
            TalkListener callback = deref(loginCallbackRef);
            if(callback != null) {
                callback.onEvent(TalkStatus.LOGIN_FAILURE);
            }
        }

        @Override
        public void mtcLogoutOk() {
            LogUtils.debugWithTag("QDTalkDelegate", "mtcLogoutOk...");
            TalkListener callback = deref(loginCallbackRef);
            if(callback != null) {
                callback.onEvent(TalkStatus.LOGOUT);
            }
        }

        @Override
        public void mtcLogouted() {
            LogUtils.debugWithTag("QDTalkDelegate", "mtcLogouted...");
            TalkListener callback = deref(loginCallbackRef);
            if(callback != null) {
                callback.onEvent(TalkStatus.LOGOUTED);
            }
        }
    };

    /**
     * Status reports to callback: an init failure, a missing storage permission, an immediate
     * LOGIN_OK or LOGIN_FAILURE, or nothing here while the agent logs in asynchronously and
     * reports through loginListener.
     */
    public void login(Context context, String appId, String account, String password, final TalkListener callback) {
        LogUtils.debugWithTag("QDTalkDelegate", "justalkLogin...userMark:%s, userId:%s", appId, account);
        TalkStatus status = null;
        // compareAndSet(false, false) succeeds only while the flag is false and leaves it false.
        // init then sets it, so init runs on the first login and on the first login after a
        // logout.
        if(initialized.compareAndSet(false, false)) {// 说明是第一次初始化哦
            status = init(context);
        } else {
            status = TalkStatus.INIT_OK;
        }
        if(status != TalkStatus.INIT_OK) {
            if (callback != null) {
                callback.onEvent(status);
            }
            return;
        }
        if (Build.VERSION.SDK_INT > 22) {
            int result = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so OR-ing the two results gives
            // 0 only when both are granted. For example, 0 | -1 = -1, which is reported as
            // NO_RW_SDCARD_PERMISSION.
            result |= ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
            if(result != PackageManager.PERMISSION_GRANTED) {
                if(callback != null) {
                    callback.onEvent(TalkStatus.NO_RW_SDCARD_PERMISSION);
                }
                return;
            }
        }
        // A new login replaces the earlier callback. A null callback clears the old one and leaves
        // the cleared reference in place, so later events go nowhere.
        if(loginCallbackRef != null) {
            loginCallbackRef.clear();
        }
        if(callback != null) {
            loginCallbackRef = new SoftReference<TalkListener>(callback);
        }
        // Null here means no synchronous result; only the immediate outcomes below set it.
        status = null;
        // An UnsatisfiedLinkError from the native library is reported as LOGIN_FAILURE and ends
        // the login.
        try {
            // When the client state is 2, the agent is not called, and LOGIN_OK is reported
            // directly with the same debug setting mtcLoginOk applies.
            if (MtcCli.Mtc_CliGetState() == 2) {
                status = TalkStatus.LOGIN_OK;
                HttpManager.getInstance().setDebug(true);
                LogUtils.debug("\u767b\u5f55\u6210\u529f");
            } else {
                // The agent's user id is appId and account joined together. For example, appId
                // "a1" and account "u2" give "a1u2".
                boolean ok = JustalkAPIAgent.login(appId + account, password, "http:router.justalkcloud.com:8080");
                if (!ok) {
                    status = TalkStatus.LOGIN_FAILURE;
                    LogUtils.debug("\u767b\u5f55\u5931\u8d25");
                }
            }
        }catch (UnsatisfiedLinkError e){
            e.printStackTrace();
            status = TalkStatus.LOGIN_FAILURE;
            if (callback != null) {
                callback.onEvent(status);
            }
            return;
        }
        if(status != null) {
            if (callback != null) {
                callback.onEvent(status);
            }
        }
    }

    /**
     * The flag is cleared before the agent logs out, so a login started meanwhile runs init again.
     */
    public void logout() {
        LogUtils.debugWithTag("QDTalkDelegate", "justalkLogout...");
        initialized.set(false);
        JustalkAPIAgent.logout();
    }

    /**
     * Called only from init's one-time setup, in the main process.
     */
    private void initMtc(Context context) {
        JusCallImpl.registerCallService(context);

        MtcMdm.Mtc_MdmAnSetBitrateMode(2);

        registerCallReceiver(context);
    }

    /**
     * Held softly like the login callback. A null argument clears the current listener, and
     * incoming calls then fall back to launching the call activity.
     */
    private SoftReference<CallListener> callListenerRef;
    public void setCallListener(CallListener l) {
        if(callListenerRef != null) {
            callListenerRef.clear();
        }
        if(l != null) {
            callListenerRef = new SoftReference<CallListener>(l);
        }
    }

    /**
     * The receiver uses this to end an incoming call during no-disturb time when no CallListener
     * is set.
     */
    public void terminateCall(int callId, int statusCode, String description, boolean free) {
        MtcCall.Mtc_CallTerm(callId, statusCode, description);
    }

    public void alertCall(int callId) {
        MtcCall.Mtc_CallAlert(callId, 0L, 2001, false);
    }

    /**
     * Resolved by name through Intent.setClassName, so it must match an activity declared in the
     * app's manifest.
     */
    private String callActivityClassName = "com.welvetec.xqx.provider.talk.ui.activity.MkComingActivity";
    private final AtomicBoolean callReceiverRegistered = new AtomicBoolean(false);
    /**
     * The flag ensures the receiver is registered only once. Being a LocalBroadcastManager
     * receiver, it only gets broadcasts sent in-process through LocalBroadcastManager. Each action
     * added here needs a matching case in callReceiver.onReceive.
     */
    private void registerCallReceiver(Context context) {
        if(callReceiverRegistered.compareAndSet(false, true)) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("MtcCallIncomingNotification");
            filter.addAction("MtcCallConnectingNotification");
            filter.addAction("MtcCallTalkingNotification");
            filter.addAction("MtcCallDidTermNotification");
            filter.addAction("MtcCallTermedNotification");
            filter.addAction("MtcCallNetworkStatusChangedNotification");
            filter.addAction("MtcCallVideoReceiveStatusChangedNotification");
            filter.addAction("MtcCallInfoReceivedNotification");
            LocalBroadcastManager.getInstance(context).registerReceiver(callReceiver, filter);
        }
    }

    private void registerServices(Context context) {
        registerImReceiver(context);
    }

    /**
     * Receives call events once set. While set, it also replaces the built-in launch of the
     * incoming-call activity.
     */
    public interface CallListener {
        void onCallConnecting(int callId);
        void onCallTalking(int callId);
        void onCallTerminated(int callId, int statusCode, String description);
        void onCallExtra(int callId, String extra);

        void onNetworkStatusChanged(int callId, boolean isVideo, boolean isSend, int status);
        void onVideoStatusChanged(int callId, int status);

        void onCallInfoReceived(int callId, String body);
    }

    private final BroadcastReceiver callReceiver = new BroadcastReceiver() {
        // Never returns null. A missing or unparsable extra_info, or one whose top value is not an
        // object, yields an empty JSONObject, so every optInt falls back to its default; the call
        // id then becomes 0.
        private JSONObject parseExtras(Intent intent) {
            JSONObject json = null;
            try {
                String extra_info = intent.getStringExtra("extra_info");
                json = (JSONObject) new JSONTokener(extra_info).nextValue();
            } catch (Exception e) {
                LogUtils.errorWithTag("QDTalkDelegate", "handleTalk...Exception:", e);
            }
            if(json == null) {
                json = new JSONObject();
            }
            return json;
        }
        // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an Activity. After
        // the launch, a no-answer timer is keyed by the plain call id.
        private void startCallActivity(Context context, final int callId, String user_data) {
            Intent intent = new Intent();
            intent.setClassName(context, callActivityClassName);

            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addCategory("android.intent.category.DEFAULT");

            intent.putExtra("call_id", callId);
            intent.putExtra("call_info", user_data);
            context.startActivity(intent);

            //无人接听，22秒后超时结束
            TimerDelegate.getInstance().scheduleWithId(callId, 22000, new Runnable() {
                @Override
                public void run() {
                    LogUtils.debugWithTag("QDTalkDelegate", "No Answer Timeout");
                    // The listener is read when the timer fires, not when it was scheduled, so a
                    // listener set after the launch still gets the timeout.
                    CallListener l = deref(callListenerRef);
                    if (l != null) {
                        // 自定义错误码
                        l.onCallTerminated(callId, 1100, "");
                    }
                }
            });
        }

        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            JSONObject extras = parseExtras(intent);
            LogUtils.debugWithTag("QDTalkDelegate", "TalkReceiver...action:%s,args:%s", action, extras);
            // Read once per broadcast, so every branch below sees the same listener.
            CallListener listener = deref(callListenerRef);
            if ("MtcCallIncomingNotification".equals(action)) {
                final int callId = extras.optInt("MtcCallIdKey", 0);
                // 设置免打扰则挂断
                if (!SettingDelegate.getInstance().isNoDisturbTime()) {
                    final String user_data = extras.optString("MtcCallServerUserDataKey");
                    // With no listener, the activity launch is delayed 1 s under timer id callId +
                    // 1. For example, call 7 schedules the launch as 8; if the call ends within
                    // that second, cancel(8) stops the launch.
                    if (listener == null) {
                        TimerDelegate.getInstance().scheduleWithId(callId + 1, 1000, new Runnable() {
                            public void run() {
                                LogUtils.debugWithTag("QDTalkDelegate", "TalkReceiver...entry comming view.");
                                startCallActivity(context, callId, user_data);
                            }
                        });
                    } else {
                        // When a listener exists, no activity is started and no no-answer timer is
                        // scheduled; the listener gets the server user data instead.
                        listener.onCallExtra(callId, user_data);
                    }
                } else {
                    LogUtils.debugWithTag("QDTalkDelegate", "TalkReceiver...is in No Disturb Time");
                    // With a listener, it is up to the listener whether to end the call. Without
                    // one, the call is terminated here with the same code 1214.
                    if (listener != null) {
                        // 自定义错误码
                        listener.onCallTerminated(callId, 1214, "");
                    } else {
                        terminateCall(callId, 1214, "", false);// "is in No Disturb Time"
                    }
                }
            } else {
                if(listener != null) {
                    switch (action) {
                        case "MtcCallConnectingNotification":
                            listener.onCallConnecting(extras.optInt("MtcCallIdKey"));
                            // Only the no-answer timer (id callId) is cancelled here. A pending
                            // launch under callId + 1 is left alone.
                            TimerDelegate.getInstance().cancel(extras.optInt("MtcCallIdKey"));
                            break;
                        case "MtcCallTalkingNotification":
                            listener.onCallTalking(extras.optInt("MtcCallIdKey"));
                            break;
                        case "MtcCallDidTermNotification":
                            // Cancels the pending screen launch (callId + 1) and the no-answer
                            // timer.
                            TimerDelegate.getInstance().cancel(extras.optInt("MtcCallIdKey") + 1);
                            TimerDelegate.getInstance().cancel(extras.optInt("MtcCallIdKey"));
                            break;
                        // Cancels only the no-answer timer before reporting the status code and
                        // description, which default to 0 and "" when absent.
                        case "MtcCallTermedNotification":
                            TimerDelegate.getInstance().cancel(extras.optInt("MtcCallIdKey"));
                            listener.onCallTerminated(extras.optInt("MtcCallIdKey"), extras.optInt("MtcCallStatusCodeKey"), extras.optString("MtcCallDescriptionKey"));
                            break;
                        case "MtcCallNetworkStatusChangedNotification":
                            listener.onNetworkStatusChanged(extras.optInt("MtcCallIdKey"), extras.optBoolean("MtcCallIsVideoKey"), extras.optBoolean("MtcCallIsSendKey"), extras.optInt("MtcCallNetworkStatusKey"));
                            break;
                        case "MtcCallVideoReceiveStatusChangedNotification":
                            listener.onVideoStatusChanged(extras.optInt("MtcCallIdKey"), extras.optInt("MtcCallVideoStatusKey"));
                            break;
                        case "MtcCallInfoReceivedNotification":
                            listener.onCallInfoReceived(extras.optInt("MtcCallIdKey"), extras.optString("MtcCallBodyKey"));
                            break;
                    }
                } else if(action.equals("MtcCallDidTermNotification") || action.equals("MtcCallTermedNotification")){
                    // Even without a listener, both end notifications cancel the launch timer and
                    // the no-answer timer. This way, neither an activity launch nor a timeout
                    // fires after the call has ended.
                    TimerDelegate.getInstance().cancel(extras.optInt("MtcCallIdKey") + 1);
                    TimerDelegate.getInstance().cancel(extras.optInt("MtcCallIdKey"));
                }
            }
        }
    };

    /**
     * Makes registerImReceiver register the IM receiver only once.
     */
    private final AtomicBoolean imReceiverRegistered = new AtomicBoolean(false);
    /**
     * Read and changed without taking a lock. reset empties it, and add skips listeners already
     * present according to equals.
     */
    private List<ImListener> imListeners = new LinkedList<ImListener>();
    private final Object lock = new Object();
    public interface ImListener {
        void onImMessage(MessageType type, SendState state, long cookie, Message msg);
    }

    public enum MessageType {
        TEXT, INFO, FILE
    }

    public enum SendState {
        SENDING, SENDOK, SENDFAIL,
        RECVING, RECVOK, RECVFAIL
    }

    /**
     * True only when the SDK returns ZOK. Any other code is reported as false, with no detail.
     */
    public boolean sendInfoMessage(long cookie, String to, String type, String content, String disposition) {
        LogUtils.debugWithTag("QDTalkDelegate", "sendInfoOfIM...");
        int ret = MtcIm.Mtc_ImSendInfo(cookie, to, type, content, disposition);
        return ret == MtcConstants.ZOK;
    }

    public void addImListener(ImListener listener) {
        if(imListeners != null && !imListeners.contains(listener)) {
            imListeners.add(listener);
        }
    }

    public void removeImListener(ImListener listener) {
        if(imListeners != null) {
            imListeners.remove(listener);
        }
    }

    /**
     * Registered once, through the same local-broadcast mechanism as the call receiver.
     */
    private void registerImReceiver(Context context) {
        if(imReceiverRegistered.compareAndSet(false, true)) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("MtcImTextDidReceiveNotification");
            filter.addAction("MtcImInfoDidReceiveNotification");
            LocalBroadcastManager.getInstance(context).registerReceiver(imReceiver, filter);
        }
    }
    private final BroadcastReceiver imReceiver = new BroadcastReceiver() {
        // Returns null when extra_info is missing or unparsable, and that null is still passed to
        // the listeners. The sender text is "From " followed by the user id taken from the URI
        // key, then ":".
        private Message createMessage(MessageType type, Intent intent) {
            Message msg = null;
            try {
                String extra_info = intent.getStringExtra("extra_info");
                JSONObject json = (JSONObject) new JSONTokener(extra_info).nextValue();
                LogUtils.debugWithTag("QDTalkDelegate", "ImReceiver...json:%s", json);
                msg = new Message();
                msg.setMsgByUser("From " + MtcUser.Mtc_UserGetId(json.optString("MtcImUserUriKey")) + ":");
                switch (type) {
                    case TEXT:
                        msg.setMsgText(json.optString("MtcImTextKey"));
                        msg.setMsgStatus("received!");
                        break;
                    case INFO:
                        msg.setMsgType(json.optString("MtcImInfoTypeKey"));
                        msg.setMsgText(json.optString("MtcImInfoContentKey"));
                        msg.setMsgStatus("received!");
                        break;
                    default:
                }
            } catch (Exception e) {
                LogUtils.errorWithTag("QDTalkDelegate", "createMessage...Exception:", e);
            }
            return msg;
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.debugWithTag("QDTalkDelegate", "ImReceiver...action:" + action);

            MessageType type = null;
            Message msg = null;
            SendState state = null;
            switch(action) {
                case "MtcImTextDidReceiveNotification":
                    type = MessageType.TEXT;
                    msg = createMessage(type, intent);
                    state = SendState.RECVOK;
                    break;
                case "MtcImInfoDidReceiveNotification":
                    type = MessageType.INFO;
                    msg = createMessage(type, intent);
                    state = SendState.RECVOK;
                    break;
            }

            // Actions not matched above leave type and state null and are dropped.
            if(type == null || state == null)
                return;
            if (imListeners != null && imListeners.size() > 0) {
                Iterator<ImListener> itr = imListeners.iterator();
                while (itr.hasNext()) {
                    // The cookie defaults to -1 when the intent has no extra_cookie. It is read as
                    // an int and widened to the long parameter.
                    int cookie = intent.getIntExtra("extra_cookie", -1);
                    itr.next().onImMessage(type, state, cookie, msg);
                }
            }
        }
    };
}
