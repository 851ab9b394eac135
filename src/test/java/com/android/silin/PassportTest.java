/*
 * Robolectric tests of the home screen's door-opening path and of the intercom client's state as
 * the logged-in user changes. Before each test the stub backend is prepared and reset, app state
 * is cleared, and the phone and storage permissions are granted. After each test the intercom
 * manager is released and the main looper is drained so queued work does not run in the next test.
 * One test drives log-in, the home tab, the passport screen and its door button; the other sets
 * the user directly and reads MtcCli's state after each change.
 */
package com.android.silin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.silin.activitys.LoginActivity;
import com.android.silin.activitys.MainActivity;
import com.android.silin.activitys.PassportActivity;
import com.android.silin.beans.TO_User;
import com.justalk.cloud.lemon.MtcCli;
import com.silinkeji.dongya.R;
import com.welvetec.xqx.provider.QDCloudTalkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class PassportTest {

    /** The user has granted what the app asks for at its start. */
    @Before
    public void start() throws Exception {
        // Done before any activity is built, so requests made while the app starts go to the reset
        // stub.
        StubBackend.ensureStarted();
        StubBackend.reset();
        AppTestSupport.freshStart(false);
        // Granted on the application's shadow, so every activity built later finds these
        // permissions already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void release() {
        // getInstance hands back a shared manager that outlives the activities, so it is released
        // here and not carried into the next test.
        QDCloudTalkManager.getInstance().release();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fromTheStartALoggedInResidentOfAWhitelistedCommunityOpensTheDoor() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        LoginActivity login = AppTestSupport.logInFromMyTab(main, "13800000001", "123456");
        AppTestSupport.await(login::isFinishing);
        // Pausing and resuming stands in for the main screen coming back to the front after the
        // login screen finishes, which Robolectric does not do on its own.
        controller.pause().resume();
        // The home tab is chosen explicitly because the log-in went through the 我的 tab.
        MainActivity.mFragmentTabHost.setCurrentTab(0);
        shadowOf(Looper.getMainLooper()).idle();
        View entry = main.findViewById(R.id.home_passport);
        AppTestSupport.await(() -> entry.getVisibility() == View.VISIBLE);
        entry.performClick();

        // performClick only records the Intent; the test takes it from the shadow and builds the
        // passport screen itself.
        PassportActivity passport = Robolectric.buildActivity(PassportActivity.class,
                AppTestSupport.nextStarted(shadowOf(main)::getNextStartedActivity, PassportActivity.class)).setup().get();
        View door = passport.findViewById(R.id.img_passport);
        door.performClick();
        TextView state = passport.findViewById(R.id.tv_open_door);
        AppTestSupport.await(() -> "开门成功".equals(state.getText().toString()));
        assertEquals("开门成功", state.getText().toString());
        // Once the door has opened, the test requires the door image to take no more clicks.
        assertFalse(door.isClickable());
        AppTestSupport.printScreen(passport);
    }

    @Test
    public void intercomLogsInForAKnownUserAndOutAtLogoutAndWhenTheMainScreenEnds() {
        // The user is set directly through Constant, without going through the login screen.
        TO_User user = new TO_User();
        user.user = new TO_User.User();
        user.user.userGuid = "user-known";
        user.user.mobile = "13800000001";
        Constant.setUser(user);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // With a known user, building the main screen brings the client to state 2.
        assertEquals(2, MtcCli.Mtc_CliGetState());
        // A null user brings the client to state 0.
        MainActivity.onRefreshUser(null);
        assertEquals(0, MtcCli.Mtc_CliGetState());
        MainActivity.onRefreshUser(user);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, MtcCli.Mtc_CliGetState());
        // Destroying the main screen also returns the client to state 0.
        controller.pause().stop().destroy();
        assertEquals(0, MtcCli.Mtc_CliGetState());
        // A log-in in a process with no main screen (a re-login from a pushed screen) registers too.
        MainActivity.instance = null;
        // onRefreshUser is static, so it can be called with no main screen instance.
        MainActivity.onRefreshUser(user);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, MtcCli.Mtc_CliGetState());
    }
}
