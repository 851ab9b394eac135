/*
 * Robolectric tests of how a user gets a community and a house. Each test resets the static state
 * of CommunityUtils and starts the main screen against a freshly seeded backend; on that fresh
 * start the main screen opens the community picker. Helpers tap list rows by their text, open
 * screens from the 我的 tab, set a location fix and log in, while results of screens opened for a
 * result are handed back by hand. The current community, house and billing permission are read
 * from Constant after each step; waits go through AppTestSupport.await because answers come from
 * worker threads.
 */
package com.android.silin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.silin.activitys.BindRoomWebViewActivity;
import com.android.silin.activitys.LoginActivity;
import com.android.silin.activitys.MainActivity;
import com.android.silin.activitys.SearchActivity;
import com.android.silin.silin_user_identity.CommunityActivity;
import com.android.silin.silin_user_identity.HouseActivity;
import com.android.silin.silin_user_identity.Verify1Activity;
import com.android.silin.silin_user_identity.Verify2Activity;
import com.android.silin.silin_utils.CommunityUtils;
import com.android.silin.utils.LocationUtils;
import com.android.silin.utils.PreferenceUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.silinkeji.dongya.R;

import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubBackend;


/** Community and house: pick nearby or by search, log in, switch houses, verify a house, bind a room. */
@RunWith(RobolectricTestRunner.class)
public class IdentityTest {

    /**
     * The application whose permissions, location service and broadcasts the tests control and
     * read.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void start() throws Exception {
        // These statics survive from one test to the next in the same sandbox, so they are cleared
        // before the main screen starts.
        CommunityUtils.community = null;
        CommunityUtils.role = null;
        CommunityUtils.context = null;
        CommunityUtils.noHouse = false;
        main = AppTestSupport.startWithBackend().get();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void awaitToast(String text) throws InterruptedException {
        AppTestSupport.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** Waits for a row whose TextView textId shows text, then taps it. */
    private static void tapRow(ListView list, int textId, String text) throws InterruptedException {
        // A one-element array lets the polling lambda report the row it found; -1 means none
        // matched before the wait ran out.
        int[] row = {-1};
        AppTestSupport.await(() -> {
            // Each row view is built from the adapter and matched by contains, so "102" finds a
            // row whose address ends in 102.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                TextView t = list.getAdapter().getView(i, null, list).findViewById(textId);
                if (t != null && t.getText().toString().contains(text)) {
                    row[0] = i;
                    return true;
                }
            }
            return false;
        });
        assertTrue("row " + text, row[0] >= 0);
        list.performItemClick(null, row[0], 0);
        // The tap's effects are posted to the main looper and run here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView rows(Activity screen, int id) {
        return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
    }

    /**
     * Tab 2 is the 我的 tab; idling lets its fragment lay out so the entry can be found and clicked.
     */
    private Intent fromMyTab(int entry, Class<?> screen) {
        MainActivity.mFragmentTabHost.setCurrentTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(entry).performClick();
        return AppTestSupport.nextStarted(shadowOf(main)::getNextStartedActivity, screen);
    }

    /** The location fix the Baidu location stand-in reads from Android's LocationManager. */
    private void fix(double latitude, double longitude) {
        // Location permissions are granted first; the fix is stamped with the current time and fed
        // to the system location service.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    private LoginActivity logIn(String phone, String password) {
        return AppTestSupport.logInFromMyTab(main, phone, password);
    }

    /** 13800000002 logs in and picks one of the two houses login offers. */
    private void logInWithTwoHouses(String houseDesc) throws Exception {
        // A login with more than one house starts the house list for a result; picking a house
        // closes that list, and its result passed back closes the login screen.
        LoginActivity login = logIn("13800000002", "654321");
        awaitToast("登录成功，请选择您的房间");
        Intent choose = shadowOf(login).getNextStartedActivityForResult().intent;
        HouseActivity rooms = open(HouseActivity.class, choose);
        tapRow(rows(rooms, R.id.lv_refreshViewId), R.id.addressId, houseDesc);
        AppTestSupport.await(rooms::isFinishing);
        ShadowActivity done = shadowOf(rooms);
        shadowOf(login).receiveResult(choose, done.getResultCode(), done.getResultIntent());
        assertTrue(login.isFinishing());
    }

    /** The title 首页 shows the community in. */
    private String title() {
        // Only tab 0 shows the title, so it is selected and laid out first.
        MainActivity.mFragmentTabHost.setCurrentTab(0);
        shadowOf(Looper.getMainLooper()).idle();
        return main.tv_main_title.getText().toString();
    }

    @Test
    public void newUserPicksANearbyCommunityLogsInAndSwitchesBetweenTwoHouses() throws Exception {
        // The fix is set before the main screen's community picker reads it; the nearby list has
        // both seeded communities with 西湖花园 first, and the fix is stored with longitude before
        // latitude.
        fix(39.906, 116.361);
        Intent pick = AppTestSupport.nextStarted(shadowOf(main)::getNextStartedActivity, CommunityActivity.class);
        CommunityActivity picker = open(CommunityActivity.class, pick);
        ListView nearby = picker.findViewById(R.id.listViewId);
        AppTestSupport.await(() -> nearby.getAdapter().getCount() == 2);
        assertEquals("西湖花园", ((TextView) nearby.getAdapter().getView(0, null, nearby).findViewById(R.id.nameId)).getText());
        assertEquals("{\"longitude\":116.361,\"latitude\":39.906}", PreferenceUtil.get().getString("initLocation", null));
        tapRow(nearby, R.id.nameId, "西湖花园");
        // A pick without a login welcomes the guest and gives billing type 0.
        awaitToast("欢迎回来！");
        assertTrue(picker.isFinishing());
        assertEquals("西湖花园", title());
        assertEquals(0, Constant.getPermission().getType("billingv2"));

        // After choosing the 东苑 house 102 the community follows the house and billing type becomes
        // 1.
        logInWithTwoHouses("102");
        assertEquals("东苑小区", title());
        assertEquals("house-dy-102", Constant.getHouseGuid());
        assertEquals(1, Constant.getPermission().getType("billingv2"));

        // Picking house 301 from the house list switches the community back to 西湖花园, with billing
        // type 2.
        HouseActivity rooms = open(HouseActivity.class, fromMyTab(R.id.rel_my_house, HouseActivity.class));
        tapRow(rows(rooms, R.id.lv_refreshViewId), R.id.addressId, "301");
        awaitToast("欢迎回来：A区2栋1单元301");
        assertEquals("A区2栋1单元301", ((TextView) main.findViewById(R.id.tv_house)).getText().toString());
        assertEquals("西湖花园", title());
        assertEquals("house-xh-301", Constant.getHouseGuid());
        assertEquals(2, Constant.getPermission().getType("billingv2"));
        AppTestSupport.printScreen(main);
    }

    @Test
    public void loggedInPickLoadsTheOneHouseOrStartsVerificationWithoutOne() throws Exception {
        // This user has one house: picking its community from the title loads it at once as
        // house-dy-101.
        LoginActivity login = logIn("13800000001", "123456");
        AppTestSupport.await(login::isFinishing);
        main.tv_main_title.performClick();
        Intent pick = AppTestSupport.nextStarted(shadowOf(main)::getNextStartedActivity, CommunityActivity.class);
        assertEquals(0, pick.getIntExtra("type", -1));
        CommunityActivity picker = open(CommunityActivity.class, pick);
        tapRow(picker.findViewById(R.id.listViewId), R.id.nameId, "东苑小区");
        awaitToast("欢迎回来！");
        assertEquals("house-dy-101", Constant.getHouseGuid());

        // The same picker intent opened again; in a community where the user has no house the app
        // asks for one and starts Verify1Activity, while the role and permission are cleared.
        picker = open(CommunityActivity.class, pick);
        tapRow(picker.findViewById(R.id.listViewId), R.id.nameId, "西湖花园");
        awaitToast("请填写您的房间！");
        Intent verify = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Verify1Activity.class.getName(), verify.getComponent().getClassName());
        assertEquals("西湖花园", title());
        assertEquals(null, Constant.getRole());
        assertEquals(null, Constant.getPermission());
    }

    @Test
    public void loggedInPickerPagesByPullUpAndHandsSeveralHousesToHouseActivity() throws Exception {
        // The seed gives the user at index 1 a family role in house-dy-101 and adds ten
        // communities further away, 12 in all.
        StubBackend.reset(seed -> {
            seed.getJSONArray("users").getJSONObject(1).getJSONObject("houses").put("house-dy-101", "family");
            for (int i = 0; i < 10; i++) {
                seed.getJSONArray("communities").add(new JSONObject(Map.of("communityGuid", "comm-far-" + i,
                        "communityName", "远郊" + i, "latitude", 40.0 + i, "longitude", 117.0)));
            }
        });
        logInWithTwoHouses("102");
        fix(39.906, 116.361);
        main.tv_main_title.performClick();
        CommunityActivity picker = open(CommunityActivity.class, AppTestSupport.nextStarted(shadowOf(main)::getNextStartedActivity, CommunityActivity.class));
        ListView nearby = picker.findViewById(R.id.listViewId);
        // The first page holds 10; the scroll view is scrolled to its end so a drag from y 400 to
        // 50 at x 10 pulls up the next page.
        AppTestSupport.await(() -> nearby.getAdapter().getCount() == 10);
        PullToRefreshScrollView pull = picker.findViewById(R.id.pullToFreshViewId);
        pull.getRefreshableView().scrollTo(0, pull.getRefreshableView().getChildAt(0).getHeight());
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, action == MotionEvent.ACTION_DOWN ? 400 : 50, 0));
        }
        // The second page adds the last 2, ending with the farthest, 远郊9.
        AppTestSupport.await(() -> nearby.getAdapter().getCount() == 12);
        assertEquals("远郊9", ((TextView) nearby.getAdapter().getView(11, null, nearby).findViewById(R.id.nameId)).getText());

        // With two houses in 东苑小区 the picker hands both to the house list and closes itself.
        tapRow(nearby, R.id.nameId, "东苑小区");
        awaitToast("请选择您的房间");
        Intent rooms = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(HouseActivity.class.getName(), rooms.getComponent().getClassName());
        assertEquals(2, ((List<?>) rooms.getSerializableExtra("houseList")).size());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void searchListsMatchingCommunitiesAndReturnsThePickedOne() throws Exception {
        // The main screen's picker opens the search for a result.
        CommunityActivity picker = open(CommunityActivity.class, AppTestSupport.nextStarted(shadowOf(main)::getNextStartedActivity, CommunityActivity.class));
        picker.findViewById(R.id.lin_searchId).performClick();
        Intent intent = shadowOf(picker).getNextStartedActivityForResult().intent;
        SearchActivity search = open(SearchActivity.class, intent);
        TextView key = search.findViewById(R.id.et_keyId);
        // A key with no match shows the no-data view with its message.
        key.setText("没有这个小区");
        search.findViewById(R.id.tv_rightId).performClick();
        AppTestSupport.await(() -> search.findViewById(R.id.noDataView).getVisibility() == View.VISIBLE);
        assertEquals("未搜索到匹配结果", ((TextView) search.findViewById(R.id.tv_noDataInfo)).getText().toString());

        // Tapping a result closes the search, and its result sent to the picker selects that
        // community.
        key.setText("东苑");
        search.findViewById(R.id.tv_rightId).performClick();
        tapRow(rows(search, R.id.lv_resultData), R.id.nameId, "东苑小区");
        assertTrue(search.isFinishing());
        shadowOf(picker).receiveResult(intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        awaitToast("欢迎回来！");
        assertEquals("东苑小区", title());
    }

    @Test
    public void aSecondSearchTellsTheListTheEarlierRowsAreGone() throws Exception {
        // Right after each search click, before its answer, the list's count must already match
        // its adapter's; the next round waits for the progress hint to hide.
        SearchActivity search = open(SearchActivity.class, new Intent());
        ListView rows = rows(search, R.id.lv_resultData);
        for (String key : new String[]{"东苑", "没有这个小区"}) {
            ((TextView) search.findViewById(R.id.et_keyId)).setText(key);
            search.findViewById(R.id.tv_rightId).performClick();
            assertEquals(rows.getAdapter().getCount(), rows.getCount());
            AppTestSupport.await(() -> search.findViewById(R.id.progressHint).getVisibility() != View.VISIBLE);
        }
    }

    /** Waits until the picker opens (its list has loaded), then picks the row showing name. */
    private static void choose(Verify1Activity verify, int picker, String name) throws InterruptedException {
        // The picker is clicked again each round, since it opens only once its list has loaded; a
        // dialog that shows ends the wait.
        AppTestSupport.await(() -> {
            verify.findViewById(picker).performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        tapRow(dialog.findViewById(R.id.lvId), R.id.tvId, name);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void userVerifiesAHouseWithTheOwnersPhoneDigits() throws Exception {
        // This user has no house, so the house list is empty and its right button opens the picker
        // with type 3.
        LoginActivity login = logIn("13800000003", "111111");
        AppTestSupport.await(login::isFinishing);
        HouseActivity rooms = open(HouseActivity.class, fromMyTab(R.id.rel_my_house, HouseActivity.class));
        AppTestSupport.await(() -> rooms.findViewById(R.id.noDataView).getVisibility() == View.VISIBLE);
        rooms.findViewById(R.id.tv_rightId).performClick();
        Intent pick = shadowOf(rooms).getNextStartedActivity();
        assertEquals(3, pick.getIntExtra("type", 0));
        CommunityActivity picker = open(CommunityActivity.class, pick);
        tapRow(picker.findViewById(R.id.listViewId), R.id.nameId, "东苑小区");
        Intent verifyIntent = shadowOf(picker).getNextStartedActivityForResult().intent;
        Verify1Activity verify = open(Verify1Activity.class, verifyIntent);

        // Choosing the building again after a unit clears the unit back to its hint, and
        // submitting without a full room is refused.
        choose(verify, R.id.lin_areaNum, "一区");
        choose(verify, R.id.lin_buildNum, "1栋");
        choose(verify, R.id.lin_unitNum, "2单元");
        choose(verify, R.id.lin_buildNum, "1栋");
        assertEquals("请选择单元号", ((TextView) verify.findViewById(R.id.tv_unit)).getText().toString());
        verify.findViewById(R.id.btn_commitId).performClick();
        assertEquals("请选择房间信息", ShadowToast.getTextOfLatestToast());
        choose(verify, R.id.lin_unitNum, "1单元");
        choose(verify, R.id.lin_houseNum, "102");
        // A complete room leads to the owner check, given the owner's masked phone.
        verify.findViewById(R.id.btn_commitId).performClick();
        Intent[] next = new Intent[1];
        AppTestSupport.await(() -> (next[0] = AppTestSupport.nextStarted(shadowOf(verify)::getNextStartedActivity, Verify2Activity.class)) != null);
        assertEquals("139******09", next[0].getStringExtra("mask"));

        Verify2Activity owner = open(Verify2Activity.class, next[0]);
        // Its first three digits are shown spaced; the four boxes take the rest the mask hides.
        assertEquals("1 3 9 ", ((TextView) owner.findViewById(R.id.tel_startNum)).getText().toString());
        int[] boxes = {R.id.et_num1, R.id.et_num2, R.id.et_num3, R.id.et_num4};
        for (int box : boxes) {
            ((TextView) owner.findViewById(box)).setText("1");
        }
        // Wrong digits are refused; the right ones verify the house, close both screens and make
        // house-dy-102 current.
        owner.findViewById(R.id.rel_family).performClick();
        owner.findViewById(R.id.btn_verifyId).performClick();
        awaitToast("手机号验证失败，请核对后重试");
        for (int box : boxes) {
            ((TextView) owner.findViewById(box)).setText("0");
        }
        owner.findViewById(R.id.btn_verifyId).performClick();
        awaitToast("房间认证成功");
        assertTrue(owner.isFinishing() && verify.isFinishing());
        assertEquals("house-dy-102", Constant.getHouseGuid());
        assertEquals("一区1栋1单元102", ((TextView) main.findViewById(R.id.tv_house)).getText().toString());

        // The house's registered owner is verified at once, without step 4.
        Verify1Activity ownHouse = open(Verify1Activity.class, verifyIntent);
        String[] steps = {"一区", "1栋", "2单元", "201"};
        int[] pickers = {R.id.lin_areaNum, R.id.lin_buildNum, R.id.lin_unitNum, R.id.lin_houseNum};
        for (int i = 0; i < pickers.length; i++) {
            choose(ownHouse, pickers[i], steps[i]);
        }
        ownHouse.findViewById(R.id.btn_commitId).performClick();
        AppTestSupport.await(ownHouse::isFinishing);
        assertEquals("house-dy-201", Constant.getHouseGuid());
        assertEquals(2, Constant.getPermission().getType("billingv2"));
    }

    @Test
    public void bindRoomPageSwitchesCommunityAndHouseThroughTheBridge() throws Exception {
        logInWithTwoHouses("102");
        // The bind page's WebView is the container's first child and loads the QR host's page with
        // the user's token.
        BindRoomWebViewActivity bind = open(BindRoomWebViewActivity.class, fromMyTab(R.id.rel_bind_room, BindRoomWebViewActivity.class));
        assertEquals("绑定房间", ((TextView) bind.findViewById(R.id.tv_main_title)).getText().toString());
        WebView web = (WebView) ((ViewGroup) bind.findViewById(R.id.lin_viewContanerId)).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(Constant.qrBaseUrl + "?token="));
        // The page is fetched over HTTP; the regex takes the quoted argument of its
        // refreshUserRole call for house-xh-301, and JSON parsing turns that quoted string into
        // the plain string the page would pass.
        String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher button = Pattern.compile("refreshUserRole\\((\"[^)]*house-xh-301[^)]*\")\\)").matcher(page);
        assertTrue(page, button.find());
        // The bridge object is looked up by its JavaScript name and its method called by
        // reflection; setAccessible lets the call through even if the bridge class is not public.
        Object bridge = shadowOf(web).getJavascriptInterface("SiLinJSBridge");
        Method refresh = bridge.getClass().getMethod("refreshUserRole", String.class);
        refresh.setAccessible(true);

        // Only a page of the QR host may switch the user's house.
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://elsewhere.example/", null);
        refresh.invoke(bridge, JSON.parseObject(button.group(1), String.class));
        assertFalse(bind.isFinishing());

        // Once the QR page is the one started, the same call closes the screen.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        refresh.invoke(bridge, JSON.parseObject(button.group(1), String.class));
        assertTrue(bind.isFinishing());
        // The wait covers all three effects: the refreshMyUI broadcast, the new title and the new
        // permission.
        AppTestSupport.await(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "refreshMyUI".equals(i.getAction()))
                && "西湖花园".equals(title()) && Constant.getPermission().getType("billingv2") == 2);
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "refreshMyUI".equals(i.getAction())));
        assertEquals("西湖花园", title());
        assertEquals("house-xh-301", Constant.getHouseGuid());
        // The owner's role in the house's own community, whichever community the request named:
        // not 东苑小区's public permissions, which alone hold passport.
        assertEquals(2, Constant.getPermission().getType("billingv2"));
        // passport returns -1, so the permissions are not 东苑小区's.
        assertEquals(-1, Constant.getPermission().getType("passport"));
    }

    @Test
    public void locationUtilsFallsBackToTheStoredLocationWithoutAFix() {
        // With no fix set, the stored location is handed to the callback, as longitude then
        // latitude, once the looper runs.
        PreferenceUtil.get().setString("initLocation", "{\"longitude\":116.4,\"latitude\":39.9}");
        double[] got = new double[2];
        new LocationUtils(app, (longitude, latitude) -> {
            got[0] = longitude;
            got[1] = latitude;
        }).start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(116.4, got[0], 0);
        assertEquals(39.9, got[1], 0);
    }
}
