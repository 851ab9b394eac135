/*
 * Robolectric tests that drive login, registration, password reset and stale-token re-login
 * through the real screens against StubBackend. The backend starts once per class and is reset
 * before each test, which also gives every test a fresh start with MainActivity set up. The
 * helpers find the login page, type, click and wait, because backend answers arrive asynchronously
 * and are checked through the latest toast.
 */
package com.android.silin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.android.silin.activitys.FindPswActivity;
import com.android.silin.activitys.LoginActivity;
import com.android.silin.activitys.MainActivity;
import com.android.silin.activitys.ReSetPswActivity;
import com.android.silin.activitys.VerifyCodeActivity;
import com.android.silin.beans.Community;
import com.android.silin.beans.HttpErrorResult;
import com.android.silin.silin_user_identity.CommunityActivity;
import com.android.silin.utils.MD5Util;
import com.android.silin.utils.PreferenceUtil;
import com.silinkeji.dongya.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Kept so the first test can pause and resume the main screen after logging in.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @BeforeClass
    public static void backend() {
        // Started once for the class; start() resets its data before each test.
        StubBackend.ensureStarted();
    }

    /** The app as its start leaves it: the main screen, nobody logged in. */
    @Before
    public void start() throws Exception {
        StubBackend.reset();
        AppTestSupport.freshStart(false);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    /** The login or register page of LoginActivity: both inflate view_login_or_regist. */
    private static View page(LoginActivity login, boolean loginPage) {
        // Both pages inflate the same layout, so they are told apart by the forgot-password
        // button: visible on the login page, not visible on the register page. If no child
        // matches, an AssertionError is thrown.
        ViewPager pager = login.findViewById(R.id.viewPagerId);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if ((page.findViewById(R.id.btnForgetPswId).getVisibility() == View.VISIBLE) == loginPage) {
                return page;
            }
        }
        throw new AssertionError("no such page");
    }

    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    private static LoginActivity openLogin(Intent intent) {
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /** Waits for a toast with this text, then reads it. */
    private static void awaitToast(String text) throws InterruptedException {
        // The wait ends as soon as the text appears; the assert afterwards makes a timeout show
        // the expected and actual toast.
        AppTestSupport.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private LoginActivity loginWith(String phone, String password) {
        return loginWith(new Intent(main, LoginActivity.class), phone, password);
    }

    /**
     * Static, so it also works with an intent that another screen started, as in the first test.
     */
    private static LoginActivity loginWith(Intent intent, String phone, String password) {
        LoginActivity login = openLogin(intent);
        View page = page(login, true);
        type(page, R.id.et_phoneId, phone);
        type(page, R.id.et_pswId, password);
        click(page, R.id.btn_loginId);
        return login;
    }

    @Test
    public void fromTheStartMyTabLogsInASeededUser() throws Exception {
        // Tab 2 is the third tab, which AppStartTest names as the "my" tab; clicking its person
        // row starts LoginActivity.
        MainActivity.mFragmentTabHost.setCurrentTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.rel_person).performClick();
        Intent intent = AppTestSupport.nextStarted(shadowOf(main)::getNextStartedActivity, LoginActivity.class);
        assertNotNull("MyFragment opens the login screen", intent);
        LoginActivity login = loginWith(intent, "13800000001", "123456");
        // The login screen finishing marks a successful login.
        AppTestSupport.await(login::isFinishing);
        assertEquals("登录成功，欢迎回来！", ShadowToast.getTextOfLatestToast());
        // Pausing and resuming lets MainActivity pick up the new login before its title is read.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // The seeded user's phone, token, house, billing permission type 2 and community name all
        // come from the backend's login answer.
        assertEquals("13800000001", Constant.getMobile());
        assertNotNull(PreferenceUtil.get().getString("loginToken", null));
        assertEquals("house-dy-101", Constant.getHouseGuid());
        assertEquals(2, Constant.getPermission().getType("billingv2"));
        assertEquals("东苑小区", main.tv_main_title.getText().toString());
        AppTestSupport.printScreen(main);
    }

    @Test
    public void loginChecksTheInputThenShowsTheBackendsRefusal() throws Exception {
        LoginActivity login = openLogin(new Intent(main, LoginActivity.class));
        View page = page(login, true);
        // The input checks run in this order: empty phone, malformed phone (here 5 digits), empty
        // password; only then does the backend refuse the wrong password.
        type(page, R.id.et_phoneId, "");
        click(page, R.id.btn_loginId);
        assertEquals("请输入手机号码!", ShadowToast.getTextOfLatestToast());
        type(page, R.id.et_phoneId, "12345");
        click(page, R.id.btn_loginId);
        assertEquals("请输入正确的手机号码!", ShadowToast.getTextOfLatestToast());
        type(page, R.id.et_phoneId, "13800000001");
        type(page, R.id.et_pswId, "");
        click(page, R.id.btn_loginId);
        assertEquals("请输入密码!", ShadowToast.getTextOfLatestToast());
        type(page, R.id.et_pswId, "wrong-password");
        click(page, R.id.btn_loginId);
        awaitToast("用户名或密码错误");
        // A refused login leaves nobody logged in.
        assertEquals(false, Constant.isLogined());
    }

    @Test
    public void userWithoutHousesGetsTheStoredCommunitysPermission() throws Exception {
        // The community is stored before login; this seeded user has no houses, so the permission
        // comes from the stored community (billing type 0) and no role is set.
        Community community = new Community();
        community.setCommunityGuid("comm-xihu");
        community.setCommunityName("西湖花园");
        Constant.setCommunity(community);
        LoginActivity login = loginWith("13800000003", "111111");
        AppTestSupport.await(login::isFinishing);
        assertEquals("登录成功，欢迎回来！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Constant.getPermission().getType("billingv2"));
        assertEquals(null, Constant.getRole());
    }

    @Test
    public void registerSendsACodeRefusesAWrongOneAndCreatesTheUser() throws Exception {
        LoginActivity login = openLogin(new Intent(main, LoginActivity.class));
        View page = page(login, false);
        type(page, R.id.et_phoneId, "13700000007");
        type(page, R.id.et_pswId, "pass777");
        // On the register page the same button id sends the SMS code instead of logging in.
        click(page, R.id.btn_loginId);
        AppTestSupport.await(login::isFinishing);
        assertEquals("短信验证码已发送！", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(login).getNextStartedActivity();
        // The password travels on to the code screen as its MD5 hash, not as plain text.
        assertEquals(MD5Util.encode("pass777"), next.getStringExtra("psw"));
        // The code the stub issued to this phone, read straight from the backend.
        String code = StubBackend.lastCode("13700000007");
        assertNotNull(code);

        VerifyCodeActivity verify = Robolectric.buildActivity(VerifyCodeActivity.class, next).setup().get();
        // Any code other than the real one is wrong; for example, if the real code is "000000",
        // "111111" is typed, otherwise "000000".
        type(verify.getWindow().getDecorView(), R.id.et_yzmId, code.equals("000000") ? "111111" : "000000");
        verify.findViewById(R.id.btn_nextId).performClick();
        awaitToast("验证码错误或已过期！");
        type(verify.getWindow().getDecorView(), R.id.et_yzmId, code);
        verify.findViewById(R.id.btn_nextId).performClick();
        AppTestSupport.await(verify::isFinishing);
        assertEquals("注册成功，请选择您的社区！", ShadowToast.getTextOfLatestToast());
        Intent picker = shadowOf(verify).getNextStartedActivity();
        assertEquals(CommunityActivity.class.getName(), picker.getComponent().getClassName());
        // After registration the community picker opens with type 1, whereas at app start it opens
        // with type 4.
        assertEquals(1, picker.getIntExtra("type", 0));
        assertEquals("13700000007", Constant.getMobile());
        assertNotNull(PreferenceUtil.get().getString("loginToken", null));
    }

    @Test
    public void forgottenPasswordIsResetThenLogsIn() throws Exception {
        LoginActivity login = openLogin(new Intent(main, LoginActivity.class));
        // The forgot-password button exists only on the login page.
        click(page(login, true), R.id.btnForgetPswId);
        Intent findIntent = AppTestSupport.nextStarted(shadowOf(login)::getNextStartedActivity, FindPswActivity.class);
        FindPswActivity find = Robolectric.buildActivity(FindPswActivity.class, findIntent).setup().get();
        View root = find.getWindow().getDecorView();
        type(root, R.id.et_phoneId, "13800000001");
        click(root, R.id.btn_yzmId);
        awaitToast("短信验证码已发送！");
        String code = StubBackend.lastCode("13800000001");
        type(root, R.id.et_yzmId, code.equals("000000") ? "111111" : "000000");
        click(root, R.id.submitId);
        awaitToast("验证码错误或已过期！");
        type(root, R.id.et_yzmId, code);
        click(root, R.id.submitId);
        AppTestSupport.await(find::isFinishing);
        Intent next = shadowOf(find).getNextStartedActivity();
        // The verified code is forwarded to the reset screen as the "yzm" extra.
        assertEquals(code, next.getStringExtra("yzm"));

        ReSetPswActivity reset = Robolectric.buildActivity(ReSetPswActivity.class, next).setup().get();
        root = reset.getWindow().getDecorView();
        // Each row holds the new password, its repeat and the expected toast, checked in order:
        // empty, too short (3 characters is fewer than 6), repeat missing, repeat different.
        String[][] checks = {{"", "", "请输入新密码"}, {"abc", "", "请输入6位或6位以上密码！"},
                {"abcdef", "", "请再次输入密码"}, {"abcdef", "abcdeg", "两次输入的密码不一致"}};
        for (String[] check : checks) {
            type(root, R.id.et_psw1Id, check[0]);
            type(root, R.id.et_psw2Id, check[1]);
            click(root, R.id.btn_resetPswId);
            assertEquals(check[2], ShadowToast.getTextOfLatestToast());
        }
        // The first field still holds "abcdef" from the last row, so only the repeat needs to be
        // set to match it.
        type(root, R.id.et_psw2Id, "abcdef");
        click(root, R.id.btn_resetPswId);
        AppTestSupport.await(reset::isFinishing);
        assertEquals("密码重置成功，请重新登录！", ShadowToast.getTextOfLatestToast());
        // The reset returns to the same login screen, with the phone number already filled in.
        View page = page(login, true);
        assertEquals("13800000001", ((TextView) page.findViewById(R.id.et_phoneId)).getText().toString());
        type(page, R.id.et_pswId, "abcdef");
        click(page, R.id.btn_loginId);
        AppTestSupport.await(login::isFinishing);
        assertEquals("登录成功，欢迎回来！", ShadowToast.getTextOfLatestToast());
    }

    /** A request with a stale token: 412, then the app logs in again with the stored phone and password. */
    private HttpErrorResult[] staleTokenRequest(String storedPassword) throws Exception {
        // Logs in for real, then replaces the stored password hash and the token. The next request
        // is refused with 412, and the re-login uses the stored hash, so it succeeds only when the
        // given password is the real one.
        LoginActivity login = loginWith("13800000001", "123456");
        AppTestSupport.await(login::isFinishing);
        Constant.getUser().user.pwd = MD5Util.encode(storedPassword);
        PreferenceUtil.get().setString("loginToken", "stale-token");
        // A one-element array lets the anonymous callback hand back its result.
        HttpErrorResult[] error = new HttpErrorResult[1];
        CommonHttpRequest.get().requestDataGet(Constant.allVerifyHouseUrl, true, new CommonHttpRequest.RequestCallBack() {
            public void onSuccess(String result) {
            }

            public void onError(HttpErrorResult result) {
                error[0] = result;
            }

            public void onCancelled(String result) {
            }

            public void onFinished() {
            }
        });
        // Waits for onError only; the test needs the refusal, not a success.
        AppTestSupport.await(() -> error[0] != null);
        return error;
    }

    @Test
    public void staleTokenLogsInAgainAndAnnouncesTheNewToken() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The refusal reaches the caller with code "412" even though a re-login follows.
        assertEquals("412", staleTokenRequest("123456")[0].getCode());
        // The "tokenRefreshed" broadcast marks the end of the re-login; waiting for it comes
        // before checking the new token.
        AppTestSupport.await(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "tokenRefreshed".equals(i.getAction())));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "tokenRefreshed".equals(i.getAction())));
        String token = PreferenceUtil.get().getString("loginToken", null);
        // The new token must differ from the stale one, and the preferences and the user object
        // must hold the same value.
        assertNotEquals("stale-token", token);
        assertEquals(token, Constant.getUser().user.token);
    }

    @Test
    public void failedReLoginOpensTheLoginScreenInANewTask() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A stored hash of a wrong password makes the automatic re-login fail.
        staleTokenRequest("not-the-password");
        Intent[] intent = new Intent[1];
        // The assignment inside the lambda keeps the intent found by the last poll.
        AppTestSupport.await(() -> (intent[0] = AppTestSupport.nextStarted(shadowOf(app)::getNextStartedActivity, LoginActivity.class)) != null);
        assertNotNull(intent[0]);
        // The login screen is started from the application rather than an activity, which Android
        // allows only with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((intent[0].getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
