/*
 * onCreate hooks this screen into several shared singletons (call listener, snapshot listener,
 * phone-state monitor), and onDestroy unhooks each of them. Every way out of the call goes through
 * onCallTerminated: the hang-up button, a phone call taking over, or the delegate reporting the
 * end. The proximity sensor is registered only once the call is talking, so while it rings the
 * screen stays bright.
 */
package com.welvetec.xqx.provider.talk.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.justalk.cloud.lemon.MtcCall;
import com.welvetec.xqx.provider.manager.CallTypes;
import com.welvetec.xqx.provider.talk.delegate.CallStateMonitor;
import com.welvetec.xqx.provider.talk.delegate.MediaCtrlDelegate;
import com.welvetec.xqx.provider.talk.delegate.SensorDelegate;
import com.welvetec.xqx.provider.talk.delegate.SnapshotDelegate;
import com.welvetec.xqx.provider.talk.delegate.TalkDelegate;
import com.welvetec.xqx.provider.talk.delegate.WakeLockManager;
import com.welvetec.xqx.provider.talk.request.TalkRequest;
import com.welvetec.xqx.provider.talk.request.params.RemoteUnlockRequest;
import com.welvetec.xqx.provider.talk.request.params.UnlockRecord;
import com.welvetec.xqx.sdk.common.R;
import com.welvetec.xqx.sdk.common.http.ResultCallback;

import org.xutils.x;

/**
 * Incoming-call screen that TalkDelegate starts with extras "call_id" and "call_info": it rings
 * with the screen on, shows the gate's snapshot, answers, opens the gate, and ends with the call.
 */
public class MkComingActivity extends Activity implements TalkDelegate.CallListener,
        SnapshotDelegate.SnapshotListener, CallStateMonitor.CallStateCallback, SensorDelegate.ValueListener {

    /**
     * The call this screen belongs to; callbacks for other ids end that call but leave this screen
     * open.
     */
    private int callId;
    private TextView infoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mk_coming);
        // A missing extra gives 0.
        callId = getIntent().getIntExtra("call_id", 0);
        infoView = (TextView) findViewById(R.id.call_info);
        infoView.setText(getIntent().getStringExtra("call_info"));
        // The listener is set before alertCall, so any callback the delegate raises from then on
        // reaches this screen.
        TalkDelegate.getInstance().setCallListener(this);
        TalkDelegate.getInstance().alertCall(callId);
        // Held until onDestroy, so the screen stays on while the call rings.
        WakeLockManager.getInstance().acquire(this, WakeLockManager.WakeLockType.SCREEN_BRIGHT_MODE);
        MediaCtrlDelegate.getInstance().init(this);
        MediaCtrlDelegate.getInstance().startCallAudio();
        CallStateMonitor.getInstance().register(this, this);
        SnapshotDelegate.getInstance().setListener(this);
        // A snapshot that arrived before this screen existed is shown at once. Later snapshots
        // come through onSnapshot by way of the listener set just above.
        if (!TextUtils.isEmpty(SnapshotDelegate.getInstance().getUrl())) {
            onSnapshot(SnapshotDelegate.getInstance().getUrl(), SnapshotDelegate.getInstance().getGateUserId());
        }
        findViewById(R.id.answer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The call audio started in onCreate is stopped before the call is answered.
                MediaCtrlDelegate.getInstance().stopCall();
                MtcCall.Mtc_CallAnswer(callId, 0L, true, false);
                // Disabling the button means one click answers the call only once.
                v.setEnabled(false);
            }
        });
        findViewById(R.id.unlock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unlock();
            }
        });
        // The hang-up button reuses the same end path as a remote hang-up, with status 0 and an
        // empty description.
        findViewById(R.id.hang_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0: ended by the user
                onCallTerminated(callId, 0, "");
            }
        });
    }

    /** Opens the gate of the latest snapshot from afar. */
    private void unlock() {
        // Uses the gate user id of the most recent snapshot and the app_remote call type name.
        RemoteUnlockRequest request = new RemoteUnlockRequest(SnapshotDelegate.getInstance().getGateUserId(),
                CallTypes.CallType.app_remote.name());
        // ResultCallback calls success only for a parsed UnlockRecord; a failed request or an
        // unparseable answer shows the failure toast.
        new TalkRequest(request).exec(new ResultCallback<UnlockRecord>(UnlockRecord.class) {
            @Override
            public void success(UnlockRecord result) {
                Toast.makeText(MkComingActivity.this, R.string.common_unlocked, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void error() {
                Toast.makeText(MkComingActivity.this, R.string.common_unlock_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onSnapshot(String url, String gateUserId) {
        // The image library loads the URL into the snapshot view, replacing any earlier picture.
        x.image().bind((ImageView) findViewById(R.id.snapshot), url);
    }

    /** A phone call takes over: the door call ends. */
    @Override
    public void onInCallChanged(boolean inCall) {
        // Only the start of a phone call matters; its end is ignored.
        if (inCall) {
            onCallTerminated(callId, 0, "");
        }
    }

    /** Near the ear the screen goes off. */
    @Override
    public void onSensorValues(int accuracy, float[] values) {
        // A reading of 0 counts as near and turns the screen off; any positive distance counts as
        // far and lets it back on.
        if (values[0] > 0) {
            WakeLockManager.getInstance().release(WakeLockManager.WakeLockType.PROXIMITY_SCREEN_OFF_MODE);
        } else {
            WakeLockManager.getInstance().acquire(this, WakeLockManager.WakeLockType.PROXIMITY_SCREEN_OFF_MODE);
        }
    }

    @Override
    public void onCallConnecting(int callId) {
    }

    @Override
    public void onCallTalking(int callId) {
        // Reached only after answering, so the proximity handling below starts with the talk and
        // not with the ringing.
        infoView.setText(R.string.common_talking);
        MediaCtrlDelegate.getInstance().startAudioSession(false);
        SensorDelegate.getInstance().registerSensor(this, SensorDelegate.SensorType.PROXIMITY, this);
    }

    /**
     * Hung up here or at the door, or not answered in time: the call ends, and with its own call
     * (its "call_id") the screen.
     */
    @Override
    public void onCallTerminated(int callId, int statusCode, String description) {
        // Any call id is terminated here, not just this screen's own.
        TalkDelegate.getInstance().terminateCall(callId, statusCode, description, false);
        if (callId != this.callId) {
            return;
        }
        // finish() is posted to the UI thread, so this works whichever thread delivers the
        // callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    public void onCallExtra(int callId, String extra) {
    }

    @Override
    public void onNetworkStatusChanged(int callId, boolean isVideo, boolean isSend, int status) {
    }

    @Override
    public void onVideoStatusChanged(int callId, int status) {
    }

    @Override
    public void onCallInfoReceived(int callId, String body) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TalkDelegate.getInstance().setCallListener(null);
        SnapshotDelegate.getInstance().setListener(null);
        // Clearing the URL keeps the next incoming screen from showing this call's snapshot
        // through the check in onCreate.
        SnapshotDelegate.getInstance().clearUrl();
        CallStateMonitor.getInstance().unregister(this);
        SensorDelegate.getInstance().unregisterSensor(SensorDelegate.SensorType.PROXIMITY);
        MediaCtrlDelegate.getInstance().release();
        // Both wake locks are released here, since onSensorValues may have left the proximity lock
        // held.
        WakeLockManager.getInstance().release(WakeLockManager.WakeLockType.PROXIMITY_SCREEN_OFF_MODE);
        WakeLockManager.getInstance().release(WakeLockManager.WakeLockType.SCREEN_BRIGHT_MODE);
    }
}
