/*
 * Robolectric tests of the bill screens: the list with its 全部 / 未支付 / 已支付 tabs, paging and type
 * filter, the details page, the invoice form and both ways of paying. Before each test the backend
 * is reset with twenty extra paid bills, the main screen is built and a seeded user logs in. The
 * helpers find the inner ListView of the pull-to-refresh list, subtract its header row, build each
 * next screen from the intent the previous one recorded, and pass results back by hand. Backend
 * answers come on worker threads, so almost every step ends in a bounded AppTestSupport.await that
 * idles the main looper.
 */
package com.android.silin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.silin.activitys.MainActivity;
import com.android.silin.beans.HttpErrorResult;
import com.android.silin.beans.TOPayInfo;
import com.android.silin.silin_bill.InvoiceActivity;
import com.android.silin.silin_bill.NewBillDetailsActivity;
import com.android.silin.silin_bill.NewBillListActivity;
import com.android.silin.silin_pay.OrderPayActivity;
import com.android.silin.silin_utils.BillUtils;
import com.android.silin.utils.PreferenceUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.silinkeji.dongya.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class BillTest {

    /**
     * Built fresh in start(); the bill entry on its home page is where every test enters the bill
     * screens.
     */
    private MainActivity main;

    /** The seeded owner of house-dy-101 logged in, with 20 more paid water bills: 全部 and 已支付 have three pages. */
    @Before
    public void start() throws Exception {
        // The backend must be running before reset, which reseeds it and lets the lambda edit the
        // seed data first.
        StubBackend.ensureStarted();
        StubBackend.reset(seed -> {
            JSONArray bills = seed.getJSONArray("bills");
            // Each clone copies the second seeded bill under a new number and start, e.g. i = 0
            // gives "B200" from "2000-01-01 00:00:00" and i = 19 gives "B2019" from "2019-01-01
            // 00:00:00"; adding the same object twenty times would give twenty references to one
            // bill.
            for (int i = 0; i < 20; i++) {
                JSONObject b = bills.getJSONObject(1).clone();
                b.putAll(java.util.Map.of("billNo", "B20" + i, "gmtBegin", String.format("20%02d-01-01 00:00:00", i)));
                bills.add(b);
            }
        });
        AppTestSupport.freshStart(false);
        // The main screen is built before the login, so it is paused and resumed afterwards to
        // pass through onResume with the user logged in, and the looper is idled to run whatever
        // that posts.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        AppTestSupport.logIn("13800000001", "123456");
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for exactly 10 rows, the first page, so each test starts from a loaded list.
     */
    private NewBillListActivity openBills() throws InterruptedException {
        main.findViewById(R.id.home_bill).performClick();
        Intent intent = AppTestSupport.nextStarted(shadowOf(main)::getNextStartedActivity, NewBillListActivity.class);
        NewBillListActivity list = Robolectric.buildActivity(NewBillListActivity.class, intent).setup().get();
        AppTestSupport.await(() -> rows(list) == 10);
        return list;
    }

    /**
     * The pull-to-refresh widget wraps the real ListView; rows and the adapter live on that inner
     * view.
     */
    private static ListView listView(Activity list) {
        return ((PullToRefreshListView) list.findViewById(R.id.pullRefreshId)).getRefreshableView();
    }

    /** The bill rows shown, less the list's header row. */
    private static int rows(Activity list) {
        // Before the first answer there is no adapter, which counts as 0 rows; otherwise an
        // adapter count of 11 means 10 bills.
        ListAdapter adapter = listView(list).getAdapter();
        return adapter == null ? 0 : adapter.getCount() - 1;
    }

    /**
     * Row 0 is the adapter's position 1, past the header; a fresh row view is built with no view
     * to reuse, so the text read is what the adapter gives for that bill now.
     */
    private static String row(Activity list, int row, int id) {
        ListView view = listView(list);
        return ((TextView) view.getAdapter().getView(row + 1, null, view).findViewById(id)).getText().toString();
    }

    /**
     * The assert follows the wait because await only stops trying after 400 rounds of 25 ms and
     * does not fail by itself.
     */
    private static void tab(Activity list, int id, int rows) throws InterruptedException {
        list.findViewById(id).performClick();
        AppTestSupport.await(() -> rows(list) == rows);
        assertEquals(rows, rows(list));
    }

    /** A drag up from the end of the list, as a finger pulls up for the next page. */
    private static void pullUp(Activity list) {
        pull(list, true);
    }

    /** A drag up from the end of the list, or down from its top. */
    private static void pull(Activity list, boolean up) {
        // Selecting the last or first row puts the list at the edge the pull starts from; idling
        // lets that selection take effect before the touches.
        ListView view = listView(list);
        view.setSelection(up ? view.getCount() - 1 : 0);
        shadowOf(Looper.getMainLooper()).idle();
        View pull = list.findViewById(R.id.pullRefreshId);
        // The y of each event decides the direction: for up, DOWN is at 400 and MOVE and UP at 0,
        // a finger moving up; for down, (true == false) puts DOWN at 0 and MOVE and UP at 400.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, (action == MotionEvent.ACTION_DOWN) == up ? 400 : 0, 0));
        }
    }

    /** A pull the server refuses, its token gone stale (the app logs in again). */
    private static void failPull(Activity list, boolean up) throws InterruptedException {
        // The stored token is replaced by one the server refuses; the first wait ends when the app
        // has put a new token in its place, the second when the list stops showing its refresh, so
        // the test goes on only after the failed pull is over.
        PreferenceUtil.get().setString("loginToken", "stale-token");
        pull(list, up);
        AppTestSupport.await(() -> !"stale-token".equals(PreferenceUtil.get().getString("loginToken", null)));
        AppTestSupport.await(() -> !((PullToRefreshListView) list.findViewById(R.id.pullRefreshId)).isRefreshing());
    }

    /** Picks an item of the drop-down shown last (the bill types, or the invoice's 自取 / 邮寄). */
    private static void pick(int position) {
        // The popup's list is the last child of its content view; the position is passed as both
        // position and id.
        ViewGroup content = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ListView) content.getChildAt(content.getChildCount() - 1)).performItemClick(null, position, position);
    }

    private static NewBillDetailsActivity openDetails(Activity list, int row) throws InterruptedException {
        // Row + 1 again skips the list's header.
        listView(list).performItemClick(null, row + 1, row + 1);
        Intent intent = AppTestSupport.nextStarted(shadowOf(list)::getNextStartedActivity, NewBillDetailsActivity.class);
        return loaded(Robolectric.buildActivity(NewBillDetailsActivity.class, intent).setup().get());
    }

    private static NewBillDetailsActivity loaded(NewBillDetailsActivity details) throws InterruptedException {
        // Either outcome ends the wait: an unknown bill closes the screen, a loaded one fills in
        // the amount to pay.
        AppTestSupport.await(() -> details.isFinishing() || text(details, R.id.realPaymentId).length() > 0);
        return details;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T openForResult(Activity from, Class<T> type) {
        // Reads the screen started for a result, checks it is the expected class and builds it
        // from that same intent.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen opened for a result closes, and its answer goes back to the one that opened it. */
    private static void answer(Activity from, Activity to) {
        assertTrue(to.isFinishing());
        // Hands the closed screen's result code and data to the opener, which runs its
        // onActivityResult as the real return would.
        shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    }

    private static void awaitToast(String text) throws InterruptedException {
        AppTestSupport.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** Pays the open bill through the pay screen, which asks the backend's payment stand-in. */
    private static void payOnline(NewBillDetailsActivity details) throws InterruptedException {
        // The pay screen must know it came from a bill and show that bill's ￥192.50 before its own
        // pay button is tapped.
        details.findViewById(R.id.btn_payId).performClick();
        OrderPayActivity pay = openForResult(details, OrderPayActivity.class);
        assertEquals("billPay", pay.getIntent().getStringExtra("pageFrom"));
        assertEquals("￥192.50", text(pay, R.id.tv_pay_amount));
        pay.findViewById(R.id.btn_payId).performClick();
        AppTestSupport.await(pay::isFinishing);
        answer(details, pay);
    }

    @Test
    public void fromTheStartTheHomeEntryListsUnpaidBillsAndPayingOneFails() throws Exception {
        // With paymentsSucceed not set, the online payment ends in 支付失败！ and the bill keeps its
        // pay bar.
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_bill).getVisibility());
        NewBillListActivity list = openBills();
        assertEquals("我的账单", text(list, R.id.tv_main_title));
        tab(list, R.id.tv_property_nopay, 2);
        assertEquals("未支付", row(list, 0, R.id.status_text));
        assertEquals("2024-03-01 至 2024-03-31", row(list, 0, R.id.tv_fee_time));
        NewBillDetailsActivity details = openDetails(list, 0);
        payOnline(details);
        assertEquals("支付失败！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, details.findViewById(R.id.rel_bottom_Id).getVisibility());
        AppTestSupport.printScreen(details);
    }

    @Test
    public void payInfoComesBackWholeFromAParcel() {
        // An instance is read from an empty parcel; the two fields are then set and sent through a
        // Bundle.
        TOPayInfo pay = (TOPayInfo) TOPayInfo.CREATOR.createFromParcel(Parcel.obtain());
        pay.prepayid = "prepay-1";
        pay.price = "192.50";
        Bundle extras = new Bundle();
        extras.putParcelable("pay", pay);
        Parcel parcel = Parcel.obtain();
        extras.writeToParcel(parcel, 0);
        // The position goes back to 0 so reading starts at the written Bundle; TOPayInfo's class
        // loader lets getParcelable find that class.
        parcel.setDataPosition(0);
        TOPayInfo back = parcel.readBundle(TOPayInfo.class.getClassLoader()).getParcelable("pay");
        assertEquals("prepay-1", back.prepayid);
        assertEquals("192.50", back.price);
    }

    /** A failed pull-up or pull-down, a tab switch and another tab's last page leave each tab's own paging as it was. */
    @Test
    public void eachTabPagesOnItsOwn() throws Exception {
        // Trace of the 全部 tab: 10 rows, a refused pull-up still 10, the next pull-up 20; the 未支付
        // tab then shows its own 2 rows.
        NewBillListActivity list = openBills();
        failPull(list, true);
        pullUp(list);
        AppTestSupport.await(() -> rows(list) == 20);
        assertEquals(20, rows(list));
        tab(list, R.id.tv_property_nopay, 2);
        // Coming back to 全部 shows its 20 rows at once, with no wait, and a refused pull-down keeps
        // them.
        list.findViewById(R.id.tv_property_all).performClick();
        assertEquals(20, rows(list));
        failPull(list, false);
        assertEquals(20, rows(list));
        // The third page holds the last 3 of 23 bills, so the count reaches 23 and row 22 is the
        // clone that starts in 2000.
        pullUp(list);
        AppTestSupport.await(() -> rows(list) == 23);
        assertEquals(23, rows(list));
        assertEquals("2000-01-01 至 2024-02-29", row(list, 22, R.id.tv_fee_time));
    }

    /** An answer goes to the tab that asked for it; the type popup filters every tab. */
    @Test
    public void answersGoToTheTabThatAskedAndTypesFilter() throws Exception {
        NewBillListActivity list = openBills();
        // 未支付 has 2 bills and 已支付 a full first page of 10.
        tab(list, R.id.tv_property_nopay, 2);
        tab(list, R.id.tv_property_already, 10);
        assertEquals("已支付", row(list, 0, R.id.status_text));
        // A type is picked on the 已支付 tab, then 未支付 is opened; its 2 earlier rows could satisfy a
        // row-count wait before the reload, so the hidden progress bar marks the end of that load.
        list.findViewById(R.id.tv_rightId).performClick();
        pick(0);
        list.findViewById(R.id.tv_property_nopay).performClick();
        AppTestSupport.await(() -> list.findViewById(R.id.show_progressBar).getVisibility() == View.GONE);
        assertEquals(2, rows(list));
        assertEquals("未支付", row(list, 1, R.id.status_text));
        // Type 3 leaves one unpaid bill, the free parking month, and under that type 已支付 is empty
        // and shows the no-data view.
        list.findViewById(R.id.tv_rightId).performClick();
        pick(3);
        AppTestSupport.await(() -> rows(list) == 1);
        assertEquals("2024年3月停车费（免费月）", row(list, 0, R.id.tv_fee_type));
        tab(list, R.id.tv_property_already, 0);
        assertEquals(View.VISIBLE, list.findViewById(R.id.rel_nodataViewId).getVisibility());
    }

    @Test
    public void detailsShowTheItemsAndAPaidBillHidesThePayBar() throws Exception {
        NewBillListActivity list = openBills();
        // Row 0, an unpaid bill, lists two fee items; the last item hides its bottom divider and
        // the pay bar shows.
        NewBillDetailsActivity details = openDetails(list, 0);
        assertEquals("￥ 192.50", text(details, R.id.billAmountId));
        ViewGroup items = details.findViewById(R.id.linearViewContenerId);
        assertEquals(2, items.getChildCount());
        assertEquals("物业服务费 :", ((TextView) items.getChildAt(0).findViewById(R.id.tv_tabNameId)).getText().toString());
        assertEquals(View.GONE, items.getChildAt(1).findViewById(R.id.tv_bottom_linId).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.rel_bottom_Id).getVisibility());
        // Row 2 is paid: its metered detail lines show and the pay bar is hidden.
        NewBillDetailsActivity paid = openDetails(list, 2);
        ViewGroup detailItems = paid.findViewById(R.id.lin_billDetailsId);
        assertEquals("上月读数", ((TextView) detailItems.getChildAt(0).findViewById(R.id.tv_tabName_detailId)).getText().toString());
        assertEquals(View.GONE, paid.findViewById(R.id.rel_bottom_Id).getVisibility());
        // A bill number the backend does not know closes the details screen with a toast.
        Intent unknown = new Intent(main, NewBillDetailsActivity.class).putExtra("billNo", "B-NONE");
        NewBillDetailsActivity none = loaded(Robolectric.buildActivity(NewBillDetailsActivity.class, unknown).setup().get());
        assertTrue(none.isFinishing());
        assertEquals("没有找到账单信息！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void invoiceChecksItsFieldsAndGoesWithThePayment() throws Exception {
        NewBillDetailsActivity details = openDetails(openBills(), 0);
        // The invoice form hides its fields until its switch is on.
        details.findViewById(R.id.lin_goInvoiceId).performClick();
        InvoiceActivity invoice = openForResult(details, InvoiceActivity.class);
        assertEquals(View.GONE, invoice.findViewById(R.id.lin_invoiceContanerId).getVisibility());
        Switch on = invoice.findViewById(R.id.switchId);
        on.setChecked(true);
        invoice.findViewById(R.id.btn_sureId).performClick();
        assertEquals("请填写发票抬头", ShadowToast.getTextOfLatestToast());
        ((TextView) invoice.findViewById(R.id.invoiceHeadId)).setText("东亚科技");
        // Picking 邮寄 (item 1) shows the mail fields, which are then required in order: first the
        // name, then the phone, then the address, each asked for by its own toast.
        invoice.findViewById(R.id.ticketsWayId).performClick();
        pick(1);
        assertEquals(View.VISIBLE, invoice.findViewById(R.id.lin_mailInfoId).getVisibility());
        String[][] mail = {{"请填收件人姓名", "张三"}, {"请填收件人手机号", "13800000001"}, {"请填收件人地址", null}};
        int[] fields = {R.id.nameId, R.id.phoneId};
        for (int i = 0; i < 2; i++) {
            invoice.findViewById(R.id.btn_sureId).performClick();
            assertEquals(mail[i][0], ShadowToast.getTextOfLatestToast());
            ((TextView) invoice.findViewById(fields[i])).setText(mail[i][1]);
        }
        invoice.findViewById(R.id.btn_sureId).performClick();
        assertEquals(mail[2][0], ShadowToast.getTextOfLatestToast());
        // Back to 自取 by the switch: the hidden mail fields are no longer asked for.
        on.setChecked(false);
        // Turning the switch off and on puts the way back to 自取, so confirming no longer needs an
        // address.
        on.setChecked(true);
        assertEquals("自取", text(invoice, R.id.ticketsWayId));
        invoice.findViewById(R.id.btn_sureId).performClick();
        answer(details, invoice);
        // The details page shows the invoice was requested, and tapping pay sends it with the
        // payment.
        assertEquals("开取", text(details, R.id.invoiceInfoId));
        details.findViewById(R.id.btn_payId).performClick();
        String[] stored = new String[1];
        // Each round fetches the bill again until its invoice field is set; the one-element array
        // lets the callback hand the value out of the lambda.
        AppTestSupport.await(() -> {
            BillUtils.loadBillDetails("B20240301101", new BillUtils.BillCallback() {
                public void onSuccess(String result) {
                    stored[0] = JSONObject.parseObject(result).getJSONObject("bill").getString("invoice");
                }

                public void onError(HttpErrorResult result) {
                }
            });
            return stored[0] != null;
        });
        JSONObject sent = JSONObject.parseObject(stored[0]);
        assertEquals("东亚科技", sent.getString("title"));
        assertEquals("SELF", sent.getString("deliver"));
    }

    /** A zero bill is written off, any other is paid online (a test sets the stand-in to paid); the open list follows. */
    @Test
    public void payingRefreshesTheOpenList() throws Exception {
        NewBillListActivity list = openBills();
        tab(list, R.id.tv_property_nopay, 2);
        // Row 1 of 未支付 costs ￥0.00, so tapping pay settles it at once with a toast, without the
        // pay screen, and the tab drops to 1 row.
        NewBillDetailsActivity zero = openDetails(list, 1);
        assertEquals("￥0.00", text(zero, R.id.realPaymentId));
        zero.findViewById(R.id.btn_payId).performClick();
        awaitToast("支付成功");
        AppTestSupport.await(() -> rows(list) == 1);
        assertEquals(1, rows(list));
        // From here online payments succeed, so the last unpaid bill is paid and its pay bar
        // hides.
        StubBackend.paymentsSucceed = true;
        NewBillDetailsActivity details = openDetails(list, 0);
        payOnline(details);
        assertEquals("支付成功！", ShadowToast.getTextOfLatestToast());
        AppTestSupport.await(() -> details.findViewById(R.id.rel_bottom_Id).getVisibility() == View.GONE);
        // Going back leaves the open list to refresh itself: 未支付 empties and shows the no-data
        // view.
        details.findViewById(R.id.tv_main_back).performClick();
        AppTestSupport.await(() -> list.findViewById(R.id.rel_nodataViewId).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(list));
        // Under 全部 the wait also checks row 1's status, since both unpaid bills are now at the top
        // as 已支付.
        list.findViewById(R.id.tv_property_all).performClick();
        AppTestSupport.await(() -> rows(list) == 10 && "已支付".equals(row(list, 1, R.id.status_text)));
        assertEquals("已支付", row(list, 0, R.id.status_text));
        assertEquals("已支付", row(list, 1, R.id.status_text));
    }
}
