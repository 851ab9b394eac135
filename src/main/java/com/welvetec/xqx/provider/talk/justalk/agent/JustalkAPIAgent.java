package com.welvetec.xqx.provider.talk.justalk.agent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.justalk.cloud.lemon.MtcApi;

/**
 * Thin wrapper over the JusTalk API: init, login and logout, with the login notifications handed
 * to one LoginListener.
 */
public class JustalkAPIAgent {

    public interface LoginListener {
        void mtcAuthRequire(String id, String nonce);

        void mtcLoginOk();

        void mtcLoginDidFail();

        void mtcLogoutOk();

        void mtcLogouted();
    }

    private static Context context;
    private static LoginListener listener;
    private static boolean receiverRegistered;

    private static final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LoginListener l = listener;
            if (l == null) {
                return;
            }
            switch (intent.getAction()) {
                case MtcApi.MtcLoginOkNotification:
                    l.mtcLoginOk();
                    break;
                case MtcApi.MtcLoginDidFailNotification:
                    l.mtcLoginDidFail();
                    break;
                case MtcApi.MtcLogoutOkNotification:
                    l.mtcLogoutOk();
                    break;
            }
        }
    };

    /**
     * 1 when the SDK is ready, 0 otherwise.
     */
    public static int init(Context ctx, String appKey) {
        context = ctx.getApplicationContext();
        return MtcApi.init(context, appKey) ? 1 : 0;
    }

    /**
     * Call after init. The receiver is registered once; later calls only swap the listener.
     */
    public static synchronized void setListener(LoginListener l) {
        listener = l;
        if (!receiverRegistered) {
            receiverRegistered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(MtcApi.MtcLoginOkNotification);
            filter.addAction(MtcApi.MtcLoginDidFailNotification);
            filter.addAction(MtcApi.MtcLogoutOkNotification);
            LocalBroadcastManager.getInstance(context).registerReceiver(loginReceiver, filter);
        }
    }

    /**
     * True when the login was sent; its outcome reaches the listener later.
     */
    public static boolean login(String uid, String password, String server) {
        return MtcApi.login(uid, password, server);
    }

    public static void logout() {
        MtcApi.logout();
    }
}
