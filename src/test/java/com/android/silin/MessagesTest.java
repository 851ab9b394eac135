/*
 * Robolectric tests that drive the app's message screens and its push receiver against a local
 * backend that is started once per class and reset before each test. Most tests log in through
 * startAndLogIn, then build each screen from the intent its caller started and wait with
 * AppTestSupport.await until background loads land. Static state in Constant, CommunityUtils and
 * MainActivity outlives a test, so start clears the parts these tests read. Pushes are simulated
 * by broadcasting the receiver's actions and extras, then idling the main looper so the receiver
 * and its posted work run.
 */
package com.android.silin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.push.MessageReceiver;
import com.android.silin.activitys.LoginActivity;
import com.android.silin.activitys.MainActivity;
import com.android.silin.activitys.PassportActivity;
import com.android.silin.activitys.WebViewActivity;
import com.android.silin.beans.Community;
import com.android.silin.silin_bill.NewBillDetailsActivity;
import com.android.silin.silin_message.MessageListActivity;
import com.android.silin.silin_message.PropertyNotificationActivity;
import com.android.silin.silin_message.PropertyNotificationDetailsActivity;
import com.android.silin.silin_utils.CommunityUtils;
import com.android.silin.utils.MD5Util;
import com.android.silin.utils.PreferenceUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.silinkeji.dongya.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubBackend;

/** Bill notices, property notices and the push receiver, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * Preference key the refused-notices test sets to true and expects to find still true
     * afterwards; its segments match the seeded user, community comm-dongyuan and house
     * house-dy-101.
     */
    private static final String UNREAD = "unReadMessageBillingV2_user-0001_c_comm-dongyuan_h_house-dy-101";
    private Application app;

    @BeforeClass
    public static void backend() {
        // Started once for the class; only its data is reset per test.
        StubBackend.ensureStarted();
    }

    @Before
    public void start() throws Exception {
        // Restores the seed, so bills or notices added by an earlier test's reset callback are
        // gone.
        StubBackend.reset();
        AppTestSupport.freshStart(false);
        // These statics live for the whole JVM; a community, no-house flag or popup URL history
        // left by an earlier test would change what the next one sees, and the popup test counts
        // touchuanUrlHistory from empty.
        CommunityUtils.community = null;
        CommunityUtils.noHouse = false;
        Constant.touchuanUrlHistory = null;
        app = RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        // The main looper is paused under Robolectric, so work posted by clicks, broadcasts or
        // callbacks runs only when idled here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app starts; on 我的 the seeded owner of house-dy-101 in 东苑小区 logs in. */
    private static ActivityController<MainActivity> startAndLogIn() throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Index 2 is the tab that holds rel_person; switching to it puts that view in the
        // hierarchy before the click.
        MainActivity.mFragmentTabHost.setCurrentTab(2);
        idle();
        controller.get().findViewById(R.id.rel_person).performClick();
        // nextStarted takes the intent MainActivity just started and checks that it targets
        // LoginActivity; building from that intent keeps whatever extras it carries.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                AppTestSupport.nextStarted(shadowOf(controller.get())::getNextStartedActivity, LoginActivity.class)).setup().get();
        login.login("13800000001", MD5Util.encode("123456"));
        // Login completes in the background, so the test waits for the screen to finish before
        // reading the selected house.
        AppTestSupport.await(login::isFinishing);
        assertEquals("house-dy-101", Constant.getHouseGuid());
        // Pause then resume replays the return from the login screen; callers get the same
        // controller back.
        return controller.pause().resume();
    }

    /** The push service hands this to the app's receiver as a broadcast. */
    private void push(String action, String extra, String value) {
        // A null value still sets the extra, with no content, as the notification-opened push on
        // the badge test does.
        app.sendBroadcast(new Intent(action).putExtra(extra, value));
        idle();
    }

    private static ListView rows(android.app.Activity activity, int id, int count) throws InterruptedException {
        ListView list = ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
        // The adapter holds one entry more than the notices, at position 0, so clicks and
        // getChildAt use 1 for the first notice and getView(22) reads the last of 22.
        AppTestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == count + 1);
        // Repeated after the wait so a timeout fails with the actual count shown.
        assertEquals(count + 1, list.getAdapter().getCount());
        return list;
    }

    /** A finger drags the list up past its end. */
    private static void pullUp(PullToRefreshListView view) {
        pull(view, true);
    }

    /** A finger drags the list up past its end, or down past its top. */
    private static void pull(PullToRefreshListView view, boolean up) {
        ListView list = view.getRefreshableView();
        // The list is scrolled to its last or first row first, so the drag starts at the edge
        // where the library accepts a pull.
        list.setSelection(up ? list.getCount() - 1 : 0);
        idle();
        // Each event uses t as both its down time and its event time; the finger stays at x 10 and
        // travels 300 pixels, 400 to 100 for a pull-up and 100 to 400 for a pull-down.
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, up ? 400 : 100}, {MotionEvent.ACTION_MOVE, up ? 100 : 400}, {MotionEvent.ACTION_UP, up ? 100 : 400}}) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
        }
    }

    /** A pull the server refuses: the house is unknown to it. */
    private static void failPull(PullToRefreshListView view, boolean up) throws InterruptedException {
        // The request built during this pull carries a house the server does not know, so the
        // refresh fails.
        Constant.getRole().setHouseGuid("house-gone");
        pull(view, up);
        // The house is restored only after the refresh ends, so the failing request cannot pick up
        // the real house.
        AppTestSupport.await(() -> !view.isRefreshing());
        Constant.getRole().setHouseGuid("house-dy-101");
    }

    @Test
    public void fromTheStartABillPushLightsTheRedPointAndLeadsToTheBill() throws Exception {
        ActivityController<MainActivity> controller = startAndLogIn();
        MainActivity main = controller.get();
        // Logging in binds the account and hands the device id to the push server.
        AppTestSupport.await(() -> PreferenceUtil.get().getBoolean("isALiyunDeviceIdUp", false));
        assertEquals(true, PreferenceUtil.get().getBoolean("isALiyunDeviceIdUp", false));
        // An unread notice of type billingv2 for the logged-in community and house.
        push(MessageReceiver.ACTION_MESSAGE, MessageReceiver.EXTRA_CONTENT, "{\"msgType\":\"NOTIFY_UNREAD\",\"notifyType\":\"billingv2\","
                + "\"communityGuid\":\"comm-dongyuan\",\"houseGuid\":\"house-dy-101\"}");
        // The red point sits in the indicator view of the tab tagged 消息, found through the tab
        // spec.
        View tabDot = shadowOf(shadowOf(MainActivity.mFragmentTabHost).getSpecByTag("消息")).getIndicatorAsView().findViewById(R.id.tv_new_msg);
        assertEquals(View.VISIBLE, tabDot.getVisibility());
        MainActivity.mFragmentTabHost.setCurrentTab(1);
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_bill_red_point).getVisibility());

        main.findViewById(R.id.rel_bill_notice).performClick();
        Intent open = AppTestSupport.nextStarted(shadowOf(main)::getNextStartedActivity, MessageListActivity.class);
        assertEquals("billingv2", open.getStringExtra("messageType"));
        MessageListActivity notices = Robolectric.buildActivity(MessageListActivity.class, open).setup().get();
        // Three bill notices for house-dy-101 are expected from the seed.
        ListView list = rows(notices, R.id.pullRefreshId, 3);
        AppTestSupport.printScreen(notices);
        assertEquals("账单通知", ((TextView) notices.findViewById(R.id.tv_main_title)).getText().toString());
        // Position 1 is the first notice, whose bill is B20240301101.
        list.performItemClick(null, 1, 0);
        Intent bill = AppTestSupport.nextStarted(shadowOf(notices)::getNextStartedActivity, NewBillDetailsActivity.class);
        assertEquals("B20240301101", bill.getStringExtra("billNo"));
        NewBillDetailsActivity details = Robolectric.buildActivity(NewBillDetailsActivity.class, bill).setup().get();
        TextView amount = details.findViewById(R.id.billAmountId);
        // The amount appears only after the detail request returns.
        AppTestSupport.await(() -> amount.getText().length() > 0);
        AppTestSupport.printScreen(details);
        assertTrue(amount.getText().toString().contains("192.5"));

        // Returning to the main screen after reading the notices must clear both red points.
        controller.pause().resume();
        idle();
        assertEquals(View.GONE, tabDot.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.img_bill_red_point).getVisibility());
    }

    @Test
    public void billNoticesTheServerRefusesShowTheNoDataTextAndKeepTheUnreadFlag() throws Exception {
        startAndLogIn();
        PreferenceUtil.get().setBoolean(UNREAD, true);
        // house-dy-102 is set on the role so the notice request is refused.
        Constant.getRole().setHouseGuid("house-dy-102");
        MessageListActivity notices = Robolectric.buildActivity(MessageListActivity.class,
                new Intent(app, MessageListActivity.class).putExtra("messageType", "billingv2")).setup().get();
        View noData = notices.findViewById(R.id.rel_nodataViewId);
        AppTestSupport.await(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals("暂无账单通知", ((TextView) notices.findViewById(R.id.tv_noDataText)).getText().toString());
        // The refusal must not clear the unread flag set above.
        assertEquals(true, PreferenceUtil.get().getBoolean(UNREAD, false));
    }

    /** Pull-ups load the next pages; a failed pull-down in between appends none twice. */
    @Test
    public void billNoticesLoadTheNextPageOnAPullUp() throws Exception {
        StubBackend.reset(seed -> {
            JSONArray bills = seed.getJSONArray("bills");
            for (int i = 0; i < 19; i++) {
                // Each copy is cloned from the second seeded bill, so the puts below change only
                // the copy.
                JSONObject bill = (JSONObject) bills.getJSONObject(1).clone();
                bill.put("billNo", "B2023" + i);
                // i runs 0 to 18, giving start dates from 2000-01-01 to 2018-01-01; i = 5 gives
                // 2005-01-01 00:00:00.
                bill.put("gmtBegin", String.format("20%02d-01-01 00:00:00", i));
                bills.add(bill);
            }
        });
        startAndLogIn();
        MessageListActivity notices = Robolectric.buildActivity(MessageListActivity.class,
                new Intent(app, MessageListActivity.class).putExtra("messageType", "billingv2")).setup().get();
        PullToRefreshListView view = notices.findViewById(R.id.pullRefreshId);
        // The three seeded bills plus 19 copies make 22: the first page shows 10, a pull-up adds
        // 10 more.
        rows(notices, R.id.pullRefreshId, 10);
        pullUp(view);
        rows(notices, R.id.pullRefreshId, 20);
        // A failed pull-down between pull-ups must leave the 20 rows and the page position alone,
        // so the next pull-up adds only the last 2, not a repeat.
        failPull(view, false);
        pullUp(view);
        ListView list = rows(notices, R.id.pullRefreshId, 22);
        // The oldest copy, i = 0, must be the final row, index 22.
        assertEquals("2000-01-01 00:00:00", ((TextView) list.getAdapter().getView(22, null, list).findViewById(R.id.message_dateId)).getText());
    }

    @Test
    public void propertyNoticesListNewestFirstWithTheirTimeAndOpenTheNoticePage() throws Exception {
        ActivityController<MainActivity> controller = startAndLogIn();
        MainActivity.mFragmentTabHost.setCurrentTab(1);
        idle();
        controller.get().findViewById(R.id.rel_property_notice).performClick();
        Intent open = AppTestSupport.nextStarted(shadowOf(controller.get())::getNextStartedActivity, PropertyNotificationActivity.class);
        PropertyNotificationActivity notices = Robolectric.buildActivity(PropertyNotificationActivity.class, open).setup().get();
        ListView list = rows(notices, R.id.pullFreshListViewId, 10);
        // Idling lets the list lay out its rows so getChildAt returns a view.
        idle();
        AppTestSupport.printScreen(notices);
        TextView time = list.getChildAt(1).findViewById(R.id.tv_pro_notification_time);
        assertEquals("2024年03月24日 14:05:00", time.getText().toString());
        list.performItemClick(null, 1, 0);
        Intent page = AppTestSupport.nextStarted(shadowOf(notices)::getNextStartedActivity, WebViewActivity.class);
        assertEquals("物业通告", page.getStringExtra("pageFrom"));
        // The first notice, ann-dy-4, opens with the current token and its annguid in the URL.
        assertTrue(page.getStringExtra("url").startsWith(StubBackend.BASE + "/announcement?token=" + Constant.getToken() + "&annguid=ann-dy-4&appid="));
    }

    /** A failed pull-up asks for the same page again; after a failed pull-down the next pull-up asks for the page after those shown. */
    @Test
    public void aFailedPullUpAsksForTheSamePageAgain() throws Exception {
        StubBackend.reset(seed -> {
            for (int i = 0; i < 10; i++) {
                // Ten older notices in the same community are appended to the seed, so at least
                // one more page exists.
                seed.getJSONArray("notices").add(new JSONObject(java.util.Map.of("annGuid", "ann-old-" + i, "communityGuid", "comm-dongyuan", "title", "旧通告", "gmtCreate", "2023-01-01 00:00:00")));
            }
        });
        startAndLogIn();
        PropertyNotificationActivity notices = Robolectric.buildActivity(PropertyNotificationActivity.class).setup().get();
        PullToRefreshListView view = notices.findViewById(R.id.pullFreshListViewId);
        rows(notices, R.id.pullFreshListViewId, 10);
        // After a failed pull-up the next successful one must still bring the second page, 10 to
        // 20 rows.
        failPull(view, true);
        pullUp(view);
        rows(notices, R.id.pullFreshListViewId, 20);
        failPull(view, false);
        pullUp(view);
        // Ending at 21 rows shows the pull-up fetched the page after the 20 shown, without
        // repeats.
        rows(notices, R.id.pullFreshListViewId, 21);
    }

    @Test
    public void noticesWithNeitherHouseNorCommunityShowTheEmptyView() throws Exception {
        // No login has happened, so there is neither a house nor a community, and the empty view
        // must show with no progress hint.
        PropertyNotificationActivity notices = Robolectric.buildActivity(PropertyNotificationActivity.class).setup().get();
        assertEquals(View.VISIBLE, notices.findViewById(R.id.noDataView).getVisibility());
        assertEquals(View.GONE, notices.findViewById(R.id.progressHint).getVisibility());
    }

    @Test
    public void noticeDetailsScreenIsDeclaredAndOpens() throws Exception {
        // getActivityInfo throws when the manifest does not declare the activity.
        assertNotNull(app.getPackageManager().getActivityInfo(new ComponentName(app, PropertyNotificationDetailsActivity.class), 0));
        // Opened with no extras, the screen must still stay open.
        assertEquals(false, Robolectric.buildActivity(PropertyNotificationDetailsActivity.class).setup().get().isFinishing());
    }

    @Test
    public void notificationsCountOnTheBadgeAndOpeningOneCountsDown() throws Exception {
        // Each notification broadcast raises the community unread counter by one, here to 2.
        push(MessageReceiver.ACTION_NOTIFICATION, MessageReceiver.EXTRA_MAP, "{}");
        push(MessageReceiver.ACTION_NOTIFICATION, MessageReceiver.EXTRA_MAP, "{}");
        assertEquals(2, PreferenceUtil.get().getInt("appUnReadNumCommunity", 0));
        // Opening a notification lowers it by one, even with no map content.
        push(MessageReceiver.ACTION_NOTIFICATION_OPENED, MessageReceiver.EXTRA_MAP, null);
        assertEquals(1, PreferenceUtil.get().getInt("appUnReadNumCommunity", 0));
    }

    @Test
    public void aPopupPushOpensItsPageOnceAndAForcedPageHasNoBack() throws Exception {
        startAndLogIn();
        String url = StubBackend.BASE + "/announcement?annguid=ann-dy-1";
        // A forced popup page; force yes is expected to hide the back button.
        String popup = "{\"msgType\":\"POPUP_WEB\",\"force\":\"yes\",\"url\":\"" + url + "\"}";
        push(MessageReceiver.ACTION_MESSAGE, MessageReceiver.EXTRA_CONTENT, popup);
        Intent page = AppTestSupport.nextStarted(shadowOf(app)::getNextStartedActivity, WebViewActivity.class);
        assertEquals(url, page.getStringExtra("url"));
        // The page is started from the application context, which needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((page.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals(View.GONE, web.findViewById(R.id.tv_main_back).getVisibility());
        push(MessageReceiver.ACTION_MESSAGE, MessageReceiver.EXTRA_CONTENT, popup);
        // The same URL pushed again is remembered once and opens no second page.
        assertEquals(1, Constant.touchuanUrlHistory.size());
        assertEquals(null, AppTestSupport.nextStarted(shadowOf(app)::getNextStartedActivity, WebViewActivity.class));
    }

    @Test
    public void tappedNotificationsOpenTheBillOrThePassport() throws Exception {
        MainActivity main = startAndLogIn().get();
        // The passport push below is sent only after the white list has loaded.
        AppTestSupport.await(() -> Constant.getPassportWhiteList() != null);
        push(MessageReceiver.ACTION_NOTIFICATION_OPENED, MessageReceiver.EXTRA_MAP, "{\"permission\":\"billingv2\","
                + "\"communityGuid\":\"comm-dongyuan\",\"houseGuid\":\"house-dy-101\",\"businessId\":\"B20240301103\"}");
        // A billingv2 tap opens the bill named by businessId, started from the application.
        Intent bill = AppTestSupport.nextStarted(shadowOf(app)::getNextStartedActivity, NewBillDetailsActivity.class);
        assertEquals("B20240301103", bill.getStringExtra("billNo"));
        push(MessageReceiver.ACTION_NOTIFICATION_OPENED, MessageReceiver.EXTRA_MAP, "{\"permission\":\"passport\"}");
        // A passport tap is started from the main screen instead.
        assertNotNull(AppTestSupport.nextStarted(shadowOf(main)::getNextStartedActivity, PassportActivity.class));
    }

    @Test
    public void tappedNotificationOfAnotherCommunitySwitchesThereWithNoMainScreenAlive() throws Exception {
        startAndLogIn();
        // With no main screen alive and the role cleared in another community, the tap must itself
        // switch back to comm-dongyuan and house house-dy-101.
        MainActivity.instance = null;
        Community xihu = new Community();
        xihu.setCommunityGuid("comm-xihu");
        Constant.setCommunity(xihu);
        Constant.setRole(null);
        push(MessageReceiver.ACTION_NOTIFICATION_OPENED, MessageReceiver.EXTRA_MAP, "{\"permission\":\"billingv2\","
                + "\"communityGuid\":\"comm-dongyuan\",\"houseGuid\":\"house-dy-101\",\"businessId\":\"B20240301101\"}");
        // A one-element array lets the lambda store the intent it found, since a captured local
        // cannot be reassigned.
        Intent[] bill = new Intent[1];
        AppTestSupport.await(() -> (bill[0] = AppTestSupport.nextStarted(shadowOf(app)::getNextStartedActivity, NewBillDetailsActivity.class)) != null);
        assertEquals("B20240301101", bill[0].getStringExtra("billNo"));
        assertEquals("comm-dongyuan", Constant.getCommunityGuid());
        assertEquals("house-dy-101", Constant.getHouseGuid());
    }
}
