package com.welvetec.xqx.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.welvetec.provider.opendoor.bean.QDAccessResult;
import com.welvetec.xqx.provider.bean.Device;
import com.welvetec.xqx.provider.bean.Host;
import com.welvetec.xqx.provider.bean.QDTalkResult;
import com.welvetec.xqx.provider.manager.UserManager;
import com.welvetec.xqx.sdk.common.config.ServerConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class QDCloudTalkManagerTest {

    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final Application app = RuntimeEnvironment.getApplication();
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
        if (phoneState) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        }
        sdk.setSDKHost(Host.API);
        sdk.debugLog(true);
        List<QDTalkResult> results = new ArrayList<>();
        sdk.register(app, guid, "0123456789abcdef", "T016", results::add);
        shadowOf(Looper.getMainLooper()).idle();
        return results;
    }

    /** Answers come on worker threads, then on the main looper. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void registerLogsIntoIntercomWithDebugLogOn() {
        assertEquals(Collections.singletonList(QDTalkResult.OK), register("guid-ok", true));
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
        sdk.openDoor(guid, (name, result) -> results.add(result));
        assertEquals(Collections.singletonList(QDAccessResult.ERROR_BLEDEVICE_NULL), results);

        results.clear();
        UserManager.getInstance().saveDeviceList(guid, Collections.singletonList(new Device("gate-1", "AABBCCDDEEFF")));
        sdk.openDoor(guid, (name, result) -> results.add(result));
        await(() -> !results.isEmpty());
        assertEquals(Collections.singletonList(QDAccessResult.OK), results);
    }

    @Test
    public void gateListFailsWhenServerUnreachable() throws InterruptedException {
        register("guid-gates", true);
        ServerConfig.baseUrl = "http://127.0.0.1:1/";
        List<QDTalkResult> results = new ArrayList<>();
        sdk.getGateDeviceList("guid-gates", Collections.singletonList("house-1"), results::add);
        await(() -> !results.isEmpty());
        assertEquals(Collections.singletonList(QDTalkResult.ERROR_GET_GATES_FAILURE), results);
    }
}
