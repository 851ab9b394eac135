/*
 * Captures call snapshot notices from the talk message stream. listenForSnapshot registers an IM
 * listener that accepts only received INFO messages of type "call_snapshot". It parses their text
 * as JSON, keeps url and gate_user_id in this singleton, and hands them to the single
 * SnapshotListener when url is non-empty. The fields keep their last values until clearUrl resets
 * url.
 */
package com.welvetec.xqx.provider.talk.delegate;

import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.welvetec.xqx.provider.bean.Message;
import com.welvetec.xqx.sdk.common.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class SnapshotDelegate {

    private static class SnapshotDelegateHolder {
        static SnapshotDelegate INSTANCE = new SnapshotDelegate();
    }

    public static SnapshotDelegate getInstance() {
        return SnapshotDelegateHolder.INSTANCE;
    }

    private String url;
    private String gateUserId;

    private SnapshotListener listener;

    public void setListener(SnapshotListener listener) {
        this.listener = listener;
    }

    public String getUrl() {
        return url;
    }

    public String getGateUserId() {
        return gateUserId;
    }

    public void clearUrl() {
        url = null;
    }

    /**
     * Each call registers a further anonymous listener with TalkDelegate.
     */
    public void listenForSnapshot() {

        TalkDelegate.getInstance().addImListener(new TalkDelegate.ImListener() {

            @Override
            public void onImMessage(TalkDelegate.MessageType type, TalkDelegate.SendState state, long serialNo, Message message) {
                if (TalkDelegate.MessageType.INFO.equals(type)
                        && state.equals(TalkDelegate.SendState.RECVOK)
                        && "call_snapshot".equals(message.getMsgType())) {

                    String msgText = message.getMsgText();

                    try {
                        JSONObject object = NBSJSONObjectInstrumentation.init(msgText);
                        // optString gives "" for a missing key, so a notice without url still
                        // updates the fields but skips the callback. Invalid JSON throws before
                        // either field changes.
                        url = object.optString("url");
                        gateUserId = object.optString("gate_user_id");
                        LogUtils.debugWithTag("SnapshotDelegate","url == " + url + ", gateUserId = " + gateUserId);
                        if (listener != null && !TextUtils.isEmpty(url)) {
                            listener.onSnapshot(url, gateUserId);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public interface SnapshotListener {
        void onSnapshot(String url, String gateUserId);
    }
}
