/*
 * Tracks whether the phone is in a call and reports changes to registered callbacks through one
 * shared instance. The first register fetches the telephony service and subscribes this listener
 * to call-state events; later registers only add callbacks, and a callback already in the list is
 * not added twice. Ringing and off-hook mark a call and idle ends it, so callbacks hear true on
 * each ringing or off-hook event and false once for each call that ends. dispose unsubscribes and
 * drops every callback, so a later register subscribes again.
 */
package com.welvetec.xqx.provider.talk.delegate;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.LinkedList;

public class CallStateMonitor extends PhoneStateListener {

    /**
     * Lets an idle event through only after ringing or off-hook was seen, so idle alone never
     * reaches callbacks.
     */
    private volatile boolean inCall = false;
    private TelephonyManager telephonyManager;
    private LinkedList<CallStateCallback> listeners;

    private CallStateMonitor() {
    }

    public static CallStateMonitor getInstance() {
        return InstanceHolder.instance;
    }

    public synchronized void register(Context context, CallStateCallback callback) {
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(this, LISTEN_CALL_STATE);
        }
        if (listeners == null) {
            listeners = new LinkedList<>();
        }
        if (!listeners.contains(callback)) {
            listeners.add(callback);
        }
    }

    public synchronized void unregister(CallStateCallback callback) {
        if (listeners != null) {
            listeners.remove(callback);
        }
    }

    public synchronized void dispose() {
        if (telephonyManager != null) {
            telephonyManager.listen(this, LISTEN_NONE);
            telephonyManager = null;
        }
        if (listeners != null) {
            listeners.clear();
            listeners = null;
        }
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
            case TelephonyManager.CALL_STATE_OFFHOOK:
            case TelephonyManager.CALL_STATE_RINGING:
                inCall = true;
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                // An idle with no call before it returns here without notifying anyone. One
                // example is the current state the telephony service reports on subscribing.
                if (inCall) {
                    inCall = false;
                } else {
                    return;
                }
                break;
            default:
                return;
        }

        if (listeners != null) {
            for (CallStateCallback listener : listeners) {
                listener.onInCallChanged(inCall);
            }
        }
    }

    public interface CallStateCallback {
        void onInCallChanged(boolean inCall);
    }

    private static final class InstanceHolder {
        private static final CallStateMonitor instance = new CallStateMonitor();
    }

}
