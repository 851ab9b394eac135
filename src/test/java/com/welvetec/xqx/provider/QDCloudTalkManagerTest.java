/*
 * Exercises the intercom SDK's manager under Robolectric: registration with and without the
 * phone-state permission, door opening against saved devices, token updates, the call-state
 * monitor, gate-list failures, and door calls delivered as local broadcasts. The manager is a
 * shared singleton, so each test registers through the same helper and the @After method releases
 * it, idling the looper so its broadcasts reach this test's looper. Answers come on worker threads
 * and then the main looper, so tests poll with await before asserting.
 */
package com.welvetec.xqx.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.welvetec.provider.opendoor.bean.AccessStatus;
import com.welvetec.provider.opendoor.bean.QDAccessResult;
import com.welvetec.provider.opendoor.callback.adapter.OpenDoorCallbackAdapter;
import com.welvetec.xqx.provider.bean.Device;
import com.welvetec.xqx.provider.bean.Host;
import com.welvetec.xqx.provider.bean.QDTalkResult;
import com.welvetec.xqx.provider.manager.UserManager;
import com.welvetec.xqx.provider.talk.delegate.CallStateMonitor;
import com.welvetec.xqx.provider.talk.ui.activity.MkComingActivity;
import com.welvetec.xqx.sdk.common.R;
import com.welvetec.xqx.sdk.common.config.ServerConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class QDCloudTalkManagerTest {

    /**
     * Both storage permissions are granted before every registration.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * getInstance returns one shared manager, so registered state carries from test to test unless
     * release clears it.
     */
    private final QDCloudTalkManager sdk = QDCloudTalkManager.getInstance();

    /** Delivers the logout notice now: the intercom's broadcasts outlive the test's looper. */
    @After
    public void release() {
        sdk.release();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As the app does: API host, debug log, then register with its user guid, token and domain. */
    private List<QDTalkResult> register(String guid, boolean phoneState) {
        shadowOf(app).grantPermissions(STORAGE);
        // Phone state is granted only when asked, which is the switch the no-permission test turns
        // off.
        if (phoneState) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        }
        sdk.setSDKHost(Host.API);
        sdk.debugLog(true);
        List<QDTalkResult> results = new ArrayList<>();
        // The token is sixteen hex characters and the domain T016; the callback collects every
        // result, so one registration should add exactly one entry.
        sdk.register(app, guid, "0123456789abcdef", "T016", results::add);
        // Idling runs the registration steps posted to the main looper before the results are
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return results;
    }

    /** Answers come on worker threads, then on the main looper. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times at 25 ms, about five seconds, idling the main looper each round so
        // posted callbacks run; it returns quietly on timeout and leaves the caller's assert to
        // fail.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void registerLogsIntoIntercomWithDebugLogOn() {
        assertEquals(Collections.singletonList(QDTalkResult.OK), register("guid-ok", true));
        // Debug logging on shows up as log lines tagged QDTalkDelegate.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.tag.contains("QDTalkDelegate")));
    }

    @Test
    public void registerWithoutPhoneStatePermissionFails() {
        assertEquals(Collections.singletonList(QDTalkResult.ERROR_NO_READ_PHONE_STATE_PERMISSION), register("guid-no-phone", false));
    }

    @Test
    public void openDoorNeedsSavedDevicesThenOpens() throws InterruptedException {
        String guid = "guid-door";
        register(guid, true);
        List<QDAccessResult> results = Collections.synchronizedList(new ArrayList<>());
        // With no devices saved for the user, openDoor answers at once with ERROR_BLEDEVICE_NULL,
        // which the assert right after the call reads without waiting.
        sdk.openDoor(guid, (name, result) -> results.add(result));
        assertEquals(Collections.singletonList(QDAccessResult.ERROR_BLEDEVICE_NULL), results);

        results.clear();
        // Once a device is saved, the open goes on and answers from another thread, which is why
        // the list is synchronized and the test waits.
        UserManager.getInstance().saveDeviceList(guid, Collections.singletonList(new Device("gate-1", "AABBCCDDEEFF")));
        sdk.openDoor(guid, (name, result) -> results.add(result));
        await(() -> !results.isEmpty());
        assertEquals(Collections.singletonList(QDAccessResult.OK), results);
    }

    @Test
    public void registeringAgainWithANewTokenKeepsItForTheCachedUser() {
        register("guid-token", true);
        UserManager.getInstance().saveDeviceList("guid-token", Collections.emptyList());
        // The user is given a device list first; registering again with a different token must
        // leave that token on the user UserManager returns.
        sdk.register(app, "guid-token", "fedcba9876543210", "T016", result -> { });
        assertEquals("fedcba9876543210", UserManager.getInstance().getUser("guid-token").getTalkToken());
    }

    @Test
    public void callStateMonitorStopsAtDisposeAndListensAgainAtRegister() {
        List<Boolean> inCall = new ArrayList<>();
        CallStateMonitor monitor = CallStateMonitor.getInstance();
        monitor.register(app, inCall::add);
        // The first listener is disposed before any state change, so only the second sees the
        // ringing state; a single true shows dispose detaches and register attaches again.
        monitor.dispose();
        monitor.register(app, inCall::add);
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        monitor.dispose();
        assertEquals(List.of(true), inCall);
    }

    @Test
    public void gateListFailsWhenServerUnreachable() throws InterruptedException {
        register("guid-gates", true);
        // Port 1 on the loopback address refuses connections, so the gate-list request fails and
        // its callback reports the failure.
        ServerConfig.baseUrl = "http://127.0.0.1:1/";
        List<QDTalkResult> results = new ArrayList<>();
        sdk.getGateDeviceList("guid-gates", Collections.singletonList("house-1"), results::add);
        await(() -> !results.isEmpty());
        assertEquals(Collections.singletonList(QDTalkResult.ERROR_GET_GATES_FAILURE), results);
    }

    @Test
    public void unregisteredAndUnmappedFailuresStillAnswer() {
        List<Object> results = new ArrayList<>();
        // A guid that was never registered gets failure answers at once, without waiting on any
        // thread.
        sdk.getGateDeviceList("guid-none", Collections.emptyList(), results::add);
        sdk.openDoor("guid-none", (name, result) -> results.add(result));
        // BLE failure state 2, BLE type 3, and a connect type other than BLE or WiFi
        new OpenDoorCallbackAdapter(1, 0, 0, new AccessStatus(), (name, result) -> results.add(result)).onState(2, 1, "QD4_A", "");
        new OpenDoorCallbackAdapter(1, 0, 0, new AccessStatus(), (name, result) -> results.add(result)).onState(1, 3, "QD4_A", "");
        new OpenDoorCallbackAdapter(3, 0, 0, new AccessStatus(), (name, result) -> results.add(result)).onState(1, 1, "QD4_A", "");
        // The five answers arrive in call order, each added as its call runs.
        assertEquals(List.of(QDTalkResult.ERROR_GET_GATES_FAILURE, QDAccessResult.ERROR_OPEN_DOOR_FAILURE, QDAccessResult.ERROR_OPEN_DOOR_FAILURE,
                QDAccessResult.ERROR_OPEN_DOOR_FAILURE, QDAccessResult.ERROR_OPEN_DOOR_FAILURE), results);
    }

    /** What the intercom service broadcasts in the app's process. */
    private void intercom(String action, Map<String, Object> info) {
        // The map is sent as JSON in the extra_info extra; idling the looper delivers it to the
        // intercom's receivers before the helper returns.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(action).putExtra("extra_info", new JSONObject(info).toString()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void doorCallRingsShowsTheGateIsAnsweredOpensItAndHangsUp() throws Exception {
        // The backend serves the snapshot image the first broadcast points to.
        StubBackend.ensureStarted();
        register("guid-call", true);
        // The broadcast manager outlives the Application of the test that made it: the call screen
        // is to start from this test's.
        Field appContext = LocalBroadcastManager.class.getDeclaredField("mAppContext");
        appContext.setAccessible(true);
        appContext.set(LocalBroadcastManager.getInstance(app), app);
        // The snapshot message, naming a gate user and an image, arrives before the incoming call.
        intercom("MtcImInfoDidReceiveNotification", Map.of("MtcImInfoTypeKey", "call_snapshot",
                "MtcImInfoContentKey", "{\"url\":\"http://127.0.0.1:18080/img/3366cc.png\",\"gate_user_id\":\"dev-dy-main\"}"));
        // Call 7 carries the gate label the call screen must show in call_info.
        intercom("MtcCallIncomingNotification", Map.of("MtcCallIdKey", 7, "MtcCallServerUserDataKey", "东苑小区 大门"));
        Intent[] started = new Intent[1];
        // The one-slot array lets the lambda hand the started intent out of the poll.
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(MkComingActivity.class.getName(), started[0].getComponent().getClassName());
        ActivityController<MkComingActivity> screen = Robolectric.buildActivity(MkComingActivity.class, started[0]).setup();
        MkComingActivity call = screen.get();
        TextView info = call.findViewById(R.id.call_info);
        assertEquals("东苑小区 大门", info.getText().toString());
        call.findViewById(R.id.answer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Answering switches the label to 通话中.
        assertEquals("通话中", info.getText().toString());
        call.findViewById(R.id.unlock).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // Unlocking during the call answers with the 门已打开 toast.
        assertEquals("门已打开", ShadowToast.getTextOfLatestToast());
        call.findViewById(R.id.hang_up).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(call.isFinishing());

        // The next call's screen ends with its own call, not with a late end of call 7 (as a
        // rejected call's no-answer timer gives it).
        screen.destroy();
        intercom("MtcCallIncomingNotification", Map.of("MtcCallIdKey", 10, "MtcCallServerUserDataKey", "东苑小区 大门"));
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        MkComingActivity next = Robolectric.buildActivity(MkComingActivity.class, started[0]).setup().get();
        // Both terminations send status 1100; only the call id differs, so finishing depends on
        // the id alone.
        intercom("MtcCallTermedNotification", Map.of("MtcCallIdKey", 7, "MtcCallStatusCodeKey", 1100));
        assertFalse(next.isFinishing());
        intercom("MtcCallTermedNotification", Map.of("MtcCallIdKey", 10, "MtcCallStatusCodeKey", 1100));
        assertTrue(next.isFinishing());
    }

    @Test
    public void callInTheNoDisturbTimeIsEndedWithoutAScreen() {
        register("guid-quiet", true);
        List<String> ended = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ended.add(intent.getStringExtra("extra_info"));
            }
        }, new IntentFilter("MtcCallDidTermNotification"));
        // The 00:00-00:00 window is set for this call and cleared in finally, so later tests ring
        // normally.
        sdk.setCallNoDisturbTime("guid-quiet", "00:00-00:00");
        try {
            intercom("MtcCallIncomingNotification", Map.of("MtcCallIdKey", 9));
        } finally {
            sdk.setCallNoDisturbTime("guid-quiet", "");
        }
        assertEquals(1, ended.size());
        // The call is ended with one termination broadcast whose status code is 1214.
        assertTrue(ended.get(0).contains("\"MtcCallStatusCodeKey\":1214"));
    }
}
