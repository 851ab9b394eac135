/*
 * End-to-end Robolectric tests of the repair flow: the status list, the report form with its type
 * grids, photos and time picker, the details and photo preview, evaluation, and the
 * charge-standard page. Before each test the stub backend is reset, the app starts fresh, and the
 * seeded owner logs in through the 我的 tab, leaving the main screen on its home tab. Robolectric
 * does not launch activities on its own. So each step clicks a view, takes the recorded Intent
 * with started(), and builds the target with open(), and results go back through receiveResult.
 * Outcomes are checked on screen, in toasts, and by querying the backend directly with the stored
 * token. Some tests point a Constant URL at a local HttpServer and restore the URL in a finally
 * block.
 */
package com.android.silin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.silin.activitys.LoginActivity;
import com.android.silin.activitys.MainActivity;
import com.android.silin.activitys.PicPreviewActivity;
import com.android.silin.activitys.TimerpickerActivity;
import com.android.silin.beans.UserPermission;
import com.android.silin.silin_repair.BaoXiuChargeStandardActivity;
import com.android.silin.silin_repair.BaoXiuInfoActivity;
import com.android.silin.silin_repair.EvaluateActivity;
import com.android.silin.silin_repair.TianYueHengBaoXiuActiivity;
import com.android.silin.silin_repair.TianYueHengBaoXiuListActivity;
import com.android.silin.utils.PreferenceUtil;
import com.android.silin.views.baoxiu.BaoXiuListView;
import com.silinkeji.dongya.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import multi_image_selector.MultiImageSelectorActivity;
import stubserver.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class RepairTest {

    /**
     * Built in start() and paused and resumed there; openList clicks the repair entry on this
     * screen.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /** The app started and, through 我的, logged in as the seeded owner of house-dy-101. */
    @Before
    public void start() throws Exception {
        StubBackend.ensureStarted();
        StubBackend.reset();
        AppTestSupport.freshStart(false);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        LoginActivity login = AppTestSupport.logInFromMyTab(main, "13800000001", "123456");
        AppTestSupport.await(login::isFinishing);
        controller.pause().resume();
        MainActivity.mFragmentTabHost.setCurrentTab(0);
        idle();
    }

    /**
     * Runs every task queued on the main looper, so updates posted by a tap are done before the
     * next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * assertNotNull fails with the activity's name when no matching Intent was found, rather than
     * failing later inside buildActivity. setup() takes the activity through create, start and
     * resume.
     */
    private static <T extends Activity> ActivityController<T> open(Class<T> activity, Intent intent) {
        assertNotNull(activity.getSimpleName() + " started", intent);
        return Robolectric.buildActivity(activity, intent).setup();
    }

    /**
     * Passes the activity shadow's getNextStartedActivity and the wanted class to nextStarted.
     */
    private static Intent started(Activity from, Class<?> activity) {
        return AppTestSupport.nextStarted(shadowOf(from)::getNextStartedActivity, activity);
    }

    /** 首页 → 报事报修: the repair list. */
    private TianYueHengBaoXiuListActivity openList() {
        // The repair entry is on the home tab, which start() selected.
        main.findViewById(R.id.home_repair).performClick();
        return open(TianYueHengBaoXiuListActivity.class, started(main, TianYueHengBaoXiuListActivity.class)).get();
    }

    /** The list → 报修: the form, once its repair types are shown. */
    private static ActivityController<TianYueHengBaoXiuActiivity> openForm(TianYueHengBaoXiuListActivity list) throws Exception {
        list.findViewById(R.id.tv_baxoiu).performClick();
        ActivityController<TianYueHengBaoXiuActiivity> form = open(TianYueHengBaoXiuActiivity.class, started(list, TianYueHengBaoXiuActiivity.class));
        // The form is handed back only once the type block is visible; before that, taps on the
        // grids would find no items.
        AppTestSupport.await(() -> form.get().findViewById(R.id.lin_baoxiuType).getVisibility() == View.VISIBLE);
        return form;
    }

    /** The tab page of this status, once its first answer is shown. */
    private static BaoXiuListView page(TianYueHengBaoXiuListActivity list, String status) throws Exception {
        // Each status tab is a fragment whose "status" argument names it. Null entries are skipped
        // because the support library's fragment list can hold them.
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            if (f != null && status.equals(f.getArguments().getString("status"))) {
                BaoXiuListView view = (BaoXiuListView) f.getView();
                // A page counts as loaded once its progress hint is no longer visible.
                AppTestSupport.await(() -> view.getProgressHint().getVisibility() != View.VISIBLE);
                return view;
            }
        }
        // Reached only when no fragment carries that status.
        throw new AssertionError("no page " + status);
    }

    private static ArrayList<String> descriptions(BaoXiuListView page) {
        ArrayList<String> out = new ArrayList<>();
        // Keeps the order of mDataList, so tests can compare the list order, not only its
        // contents.
        page.mDataList.forEach(d -> out.add(d.getDescription()));
        return out;
    }

    /** A picture file, as the gallery or the camera leaves one. */
    private static String picture(File file, int color) throws IOException {
        // A 60×40 bitmap in one colour, saved as JPEG at quality 90. Different colours keep the
        // files apart.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    /** The photo dialog of the form: its text, after which this button is tapped. */
    private static String photoDialog(TianYueHengBaoXiuActiivity form, int button) {
        form.findViewById(R.id.rel_camaera).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's text is read before the button is tapped.
        String text = ((TextView) dialog.findViewById(R.id.text)).getText().toString();
        dialog.findViewById(button).performClick();
        return text;
    }

    /** The gallery picker returns these pictures. */
    private static void pick(TianYueHengBaoXiuActiivity form, String... paths) {
        // Chooses the picker button in the photo dialog. The picker itself never runs; its answer
        // is delivered as a "select_result" list of paths.
        photoDialog(form, R.id.pic_btn_xc);
        Intent picker = started(form, MultiImageSelectorActivity.class);
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(paths))));
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Fills name and details, submits, and waits for the form to close on the new list. */
    private static TianYueHengBaoXiuListActivity submit(TianYueHengBaoXiuActiivity form, String details) throws Exception {
        // Only name and details are typed; every other field keeps what the form filled in.
        type(form, R.id.edt_nameId, "张先生");
        type(form, R.id.edt_baxoiuInfoId, details);
        form.findViewById(R.id.btn_commitId).performClick();
        AppTestSupport.await(form::isFinishing);
        // Names the failure if the form is still open after the wait.
        assertTrue("the repair was submitted", form.isFinishing());
        // Submitting starts a fresh list screen, which is built and returned in place of the form.
        return open(TianYueHengBaoXiuListActivity.class, started(form, TianYueHengBaoXiuListActivity.class)).get();
    }

    /** The backend's answer to a call of the logged-in user. */
    private static JSONObject backend(String method, String path, String body) throws IOException {
        // Sends the token the app stored under "loginToken", so the stub answers for the logged-in
        // user.
        HttpURLConnection c = (HttpURLConnection) new URL(StubBackend.BASE + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Token", PreferenceUtil.get().getString("loginToken", null));
        if (body != null) {
            // Output is enabled before the stream is opened, and only when there is a body to
            // send.
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        return JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static JSONObject newestTask() throws IOException {
        // Page 0 with size 1 gives the first entry of the "all" list; the tests take it to be the
        // report just submitted.
        return backend("GET", "/chime/api/v3/repairTask/status/all?size=1&page=0", null).getJSONArray("content").getJSONObject(0);
    }

    @Test
    public void fromTheStartReportWithTwoPhotosFindItUnderAllAndDoingThenEvaluateADoneOne() throws Exception {
        ActivityController<TianYueHengBaoXiuActiivity> form = openForm(openList());
        File dir = form.get().getCacheDir();
        pick(form.get(), picture(new File(dir, "a.jpg"), 0xffcc3333), picture(new File(dir, "b.jpg"), 0xff3366cc));
        TianYueHengBaoXiuListActivity list = submit(form.get(), "阳台水管破裂");
        AppTestSupport.printScreen(list);

        BaoXiuListView all = page(list, "all");
        // The new report comes first, ahead of the two seeded ones.
        assertEquals(Arrays.asList("阳台水管破裂", "卫生间灯不亮", "厨房水管漏水"), descriptions(all));
        list.findViewById(R.id.tv_repair_on).performClick();
        // Lets the tab switch take effect before the page is looked up.
        idle();
        BaoXiuListView doing = page(list, "doing");
        assertEquals(Arrays.asList("阳台水管破裂"), descriptions(doing));

        // Its details show the two photos; a tap previews them, with no delete.
        ListView rows = (ListView) doing.getRefreshableView();
        // The single entry is tapped at position 1; position 0 of the refreshable list is not a
        // data row.
        rows.performItemClick(rows, 1, 1);
        BaoXiuInfoActivity info = open(BaoXiuInfoActivity.class, started(list, BaoXiuInfoActivity.class)).get();
        ViewGroup pics = info.findViewById(R.id.lin_picsId);
        AppTestSupport.await(() -> pics.getChildCount() == 2);
        assertEquals("待派单", ((TextView) info.findViewById(R.id.status_text)).getText().toString());
        pics.getChildAt(1).performClick();
        PicPreviewActivity preview = open(PicPreviewActivity.class, started(info, PicPreviewActivity.class)).get();
        // Tapping the second thumbnail opens the preview at page 2 of 2. The empty right-hand text
        // means this preview offers no delete.
        assertEquals("(2/2)", ((TextView) preview.findViewById(R.id.tv_main_title)).getText().toString());
        assertEquals("", ((TextView) preview.findViewById(R.id.tv_rightId)).getText().toString());

        // A done repair: details, then the evaluation, which wants stars first.
        list.findViewById(R.id.tv_repair_off).performClick();
        idle();
        BaoXiuListView done = page(list, "done");
        rows = (ListView) done.getRefreshableView();
        rows.performItemClick(rows, 1, 1);
        info = open(BaoXiuInfoActivity.class, started(list, BaoXiuInfoActivity.class)).get();
        View evaluate = info.findViewById(R.id.btn_pingjiaId);
        AppTestSupport.await(() -> evaluate.getVisibility() == View.VISIBLE);
        evaluate.performClick();
        Intent intent = started(info, EvaluateActivity.class);
        EvaluateActivity rank = open(EvaluateActivity.class, intent).get();
        rank.findViewById(R.id.btn_pingjiaId).performClick();
        // Submitting before any stars are chosen only raises this toast.
        assertEquals("请选择星级哦", ShadowToast.getTextOfLatestToast());
        ((RatingBar) rank.findViewById(R.id.ratingBar_evaluateId)).setRating(4);
        type(rank, R.id.edit_evaluateInfoId, "师傅很准时");
        rank.findViewById(R.id.btn_pingjiaId).performClick();
        AppTestSupport.await(rank::isFinishing);
        // Hands the evaluation screen's result back to the details screen by hand, since
        // Robolectric does not deliver it.
        shadowOf(info).receiveResult(intent, shadowOf(rank).getResultCode(), shadowOf(rank).getResultIntent());
        TextView stars = info.findViewById(R.id.tv_rankId);
        AppTestSupport.await(() -> stars.getVisibility() == View.VISIBLE);
        assertEquals("评价：4星 师傅很准时", stars.getText().toString());
        // The done list's entry updates to "已评价" only after the evaluation, so the test waits for
        // it.
        AppTestSupport.await(() -> "已评价".equals(done.mDataList.get(0).getTaskStatusDesc()));
        assertEquals("已评价", done.mDataList.get(0).getTaskStatusDesc());
        AppTestSupport.printScreen(info);
    }

    private static void tap(GridView grid, int position) {
        // Idling first lets the grid lay out its children, so getChildAt finds the tapped cell.
        // Idling afterwards lets the next level appear.
        idle();
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle();
    }

    @Test
    public void formTakesThreeTypeLevelsATimeAndPhotosFromCameraAndPickerLessOneDeleted() throws Exception {
        ActivityController<TianYueHengBaoXiuActiivity> controller = openForm(openList());
        TianYueHengBaoXiuActiivity form = controller.get();
        // Level choices 0, 1 and 0 are later checked on the backend as type ids 1, 12 and 121.
        tap(form.findViewById(R.id.type1_GridViewId), 0);
        tap(form.findViewById(R.id.type2_GridViewId), 1);
        tap(form.findViewById(R.id.type3_GridViewId), 0);

        form.findViewById(R.id.lin_selecttimeId).performClick();
        Intent pickTime = started(form, TimerpickerActivity.class);
        Activity picker = open(TimerpickerActivity.class, pickTime).get();
        // Finishing without touching the wheels keeps the default, which the assertion below
        // expects to be tomorrow.
        picker.findViewById(R.id.btn_dialog_date_finishId).performClick();
        shadowOf(form).receiveResult(pickTime, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        String time = ((TextView) form.findViewById(R.id.edText_timeId)).getText().toString();
        assertTrue(time, time.startsWith(day(1) + " "));

        // With no photo yet, four may still be added.
        assertEquals("您还可以上传4张照片", photoDialog(form, R.id.pic_btn_pz));
        Intent camera = shadowOf(form).getNextStartedActivity();
        // Other Intents may have been recorded first; they are skipped until the capture Intent is
        // found.
        while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction())) {
            camera = shadowOf(form).getNextStartedActivity();
        }
        // Writes a picture where the form asked the camera to save one, then returns RESULT_OK
        // with no data.
        picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 0xff33aa33);
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        File dir = form.getCacheDir();
        pick(form, picture(new File(dir, "b.jpg"), 0xff3366cc));

        // The camera photo is deleted in the preview; the picker then fills the freed slot.
        form.findViewById(R.id.rel_parent_of_img1Id).performClick();
        Intent previewIntent = started(form, PicPreviewActivity.class);
        PicPreviewActivity preview = open(PicPreviewActivity.class, previewIntent).get();
        preview.findViewById(R.id.tv_rightId).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes_btn).performClick();
        preview.findViewById(R.id.tv_main_back).performClick();
        // Gives the preview's result back to the form. Pausing and resuming then replays the form
        // returning to the front.
        shadowOf(form).receiveResult(previewIntent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        controller.pause().resume();
        pick(form, picture(new File(dir, "c.jpg"), 0xffcc9933));
        // Camera plus b makes 2 photos; deleting the camera photo leaves 1; c makes 2 again; 4 − 2
        // leaves room for 2.
        assertEquals("您还可以上传2张照片", photoDialog(form, R.id.chooseOK_btn));

        submit(form, "电路跳闸");
        JSONObject task = newestTask();
        assertEquals(Arrays.asList("1", "12", "121"), Arrays.asList(task.getString("type1Id"), task.getString("type2Id"), task.getString("type3Id")));
        // The shown text has the date in characters 0–9, then "星期X" and a space, and the time from
        // index 14. The backend stores the date, a space, the time and ":00" for seconds.
        assertEquals(time.substring(0, 10) + " " + time.substring(14) + ":00", task.getString("appointment"));
        // Both remaining photos are stored, separated by commas.
        assertEquals(2, task.getString("reportPics").split(",").length);
    }

    @Test
    public void previewOfAnotherTypeOpensAndDeletingTheLastPageDropsItsView() {
        // The static listener is set before either preview is built.
        PicPreviewActivity.right_listener = v -> { };
        Intent intent = new Intent().putStringArrayListExtra("picList", new ArrayList<>(Arrays.asList("a.jpg", "b.jpg")));
        // A copy of the Intent carries type 1, so the shared Intent stays without it. This preview
        // only has to be built without error.
        open(PicPreviewActivity.class, new Intent(intent).putExtra("type", 1));
        // Position 1 opens the last of the two pages.
        PicPreviewActivity preview = open(PicPreviewActivity.class, intent.putExtra("position", 1)).get();
        preview.findViewById(R.id.tv_rightId).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes_btn).performClick();
        // Deleting the last page leaves a single page, and a single child view in the pager.
        assertEquals("(1/1)", ((TextView) preview.findViewById(R.id.tv_main_title)).getText().toString());
        assertEquals(1, ((ViewGroup) preview.findViewById(R.id.wel_viewPager)).getChildCount());
    }

    @Test
    public void formRefusesEachMissingFieldAndDropsTheSecondLevelOfATypeWithoutOne() throws Exception {
        // An unauthenticated user, so the form checks the contact and address fields one by one.
        UserPermission unverified = Constant.getPermission();
        unverified.authentication = false;
        Constant.setPermission(unverified);
        TianYueHengBaoXiuActiivity form = openForm(openList()).get();
        // Each row gives a field id name, the text to put in it, and the toast expected on the
        // next submit. The first row types nothing and submits the form empty.
        String[][] steps = {{"", "", "请输入您的姓名！"}, {"edt_nameId", "张先生", "请输入联系电话！"}, {"edt_phoneId", "13800000001", "请输入楼栋号！"},
                {"edt_buildNumId", "1栋", "请输入门牌号！"}, {"edt_addressNumId", "101", "请输入报修详情！"}};
        // Phone is cleared so that its check is reached in turn.
        type(form, R.id.edt_phoneId, "");
        for (String[] step : steps) {
            if (!step[0].isEmpty()) {
                // Field ids are looked up by name through the resources, since the rows hold
                // names.
                type(form, form.getResources().getIdentifier(step[0], "id", form.getPackageName()), step[1]);
            }
            form.findViewById(R.id.btn_commitId).performClick();
            assertEquals(step[2], ShadowToast.getTextOfLatestToast());
        }
        type(form, R.id.edt_baxoiuInfoId, "楼道灯坏了");
        tap(form.findViewById(R.id.type1_GridViewId), 0);
        form.findViewById(R.id.btn_commitId).performClick();
        // Type 0 alone is refused with this toast; in the stub data it needs a second level.
        assertEquals("请选择报修类型！", ShadowToast.getTextOfLatestToast());
        tap(form.findViewById(R.id.type1_GridViewId), 2);
        // Type 2 has no second level, so that block is hidden.
        assertEquals(View.GONE, form.findViewById(R.id.lin_tv_module2Id).getVisibility());
        submit(form, "楼道灯坏了");
        JSONObject task = newestTask();
        // A missing second level is sent as "-1"; building and house are the values typed in the
        // steps.
        assertEquals(Arrays.asList("3", "-1", "1栋", "101"), Arrays.asList(task.getString("type1Id"), task.getString("type2Id"),
                task.getString("building"), task.getString("house")));
    }

    /** A server on a free port that answers every request with this body. */
    private static HttpServer answering(String body) throws IOException {
        // Port 0 lets the system choose a free port, bound to loopback only.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        server.createContext("/", x -> {
            // The length is known in advance, so a fixed-length response is sent. close() ends the
            // exchange.
            x.sendResponseHeaders(200, bytes.length);
            x.getResponseBody().write(bytes);
            x.close();
        });
        server.start();
        return server;
    }

    @Test
    public void typeLevelsMissingOrEmptyOpenNoGridAndLeaveNoStaleOne() throws Exception {
        // Type 5's only second level has no third level, type 6 has an empty second level, and
        // type 7 has 71 with a third level and 72 without one.
        HttpServer types = answering("{\"repairTypes\":[{\"id\":5,\"typeNmae\":\"门窗\",\"repairType2\":[{\"id\":51,\"typeNmae\":\"无\"}]},"
                + "{\"id\":6,\"typeNmae\":\"绿化\",\"repairType2\":[]},{\"id\":7,\"typeNmae\":\"电梯\",\"repairType2\":"
                + "[{\"id\":71,\"typeNmae\":\"轿厢\",\"repairType3\":[{\"id\":711,\"typeNmae\":\"按钮\"}]},{\"id\":72,\"typeNmae\":\"井道\"}]}]}");
        // Saved so the finally block can point later tests back at the stub.
        String url = Constant.WEIXIU_TYPE;
        Constant.WEIXIU_TYPE = "http://127.0.0.1:" + types.getAddress().getPort() + "/types";
        try {
            TianYueHengBaoXiuActiivity form = openForm(openList()).get();
            GridView type1 = form.findViewById(R.id.type1_GridViewId), type2 = form.findViewById(R.id.type2_GridViewId);
            tap(type1, 0); // a second level "无" without a third level
            tap(type1, 1); // an empty second level
            tap(type1, 2);
            tap(type2, 0);
            tap(type2, 1); // after 轿厢, a second-level type without a third level
            // Picking 72 after 71 hides the third-level block that 71 had shown.
            assertEquals(View.GONE, form.findViewById(R.id.lin_tv_module3Id).getVisibility());
            submit(form, "井道有异响");
            JSONObject task = newestTask();
            // With 72 chosen, no third-level id is sent.
            assertEquals(Arrays.asList("7", "72", null), Arrays.asList(task.getString("type1Id"), task.getString("type2Id"), task.getString("type3Id")));
        } finally {
            Constant.WEIXIU_TYPE = url;
            types.stop(0);
        }
    }

    @Test
    public void anUploadAnswerWithoutUrlDropsThePhotoAndTheReportGoesOn() throws Exception {
        // The upload answer "{}" has no URL, which the test expects to end in "上传失败！" and a report
        // with no photos.
        HttpServer bare = answering("{}");
        String upload = Constant.uploadPicUrl;
        Constant.uploadPicUrl = "http://127.0.0.1:" + bare.getAddress().getPort() + "/upload";
        try {
            TianYueHengBaoXiuActiivity form = openForm(openList()).get();
            pick(form, picture(new File(form.getCacheDir(), "a.jpg"), 0xffcc3333));
            AppTestSupport.await(() -> "上传失败！".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("上传失败！", ShadowToast.getTextOfLatestToast());
            submit(form, "门禁坏了");
            assertEquals(null, newestTask().getString("reportPics"));
        } finally {
            Constant.uploadPicUrl = upload;
            bare.stop(0);
        }
    }

    @Test
    public void aSecondTapOnSubmitMakesNoSecondReport() throws Exception {
        TianYueHengBaoXiuActiivity form = openForm(openList()).get();
        type(form, R.id.edt_nameId, "张先生");
        type(form, R.id.edt_baxoiuInfoId, "门锁坏了");
        View commit = form.findViewById(R.id.btn_commitId);
        for (int i = 0; i < 2; i++) {
            // Raw down and up events take the touch path a user's taps would. Each pair is
            // followed by an idle, so the second tap comes after the first has been handled.
            commit.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            commit.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
            idle();
        }
        AppTestSupport.await(form::isFinishing);
        // Gives a late second request time to reach the stub before counting. 3 is the two seeded
        // reports plus this one.
        Thread.sleep(300);
        assertEquals(3, backend("GET", "/chime/api/v3/repairTask/status/all?size=10&page=0", null).getJSONArray("content").size());
    }

    /** The day n days after today as the time picker writes it: "yyyy-MM-dd星期X". */
    private static String day(int n) {
        LocalDate date = LocalDate.now().plusDays(n);
        // getValue runs from 1 for Monday to 7 for Sunday, so subtracting 1 indexes the seven
        // weekday characters.
        return date + "星期" + "一二三四五六日".charAt(date.getDayOfWeek().getValue() - 1);
    }

    /** Drags a picker wheel up by this many rows. */
    private static void drag(View wheel, int rows) {
        // One row is 36 dp scaled by density. For example, 2 rows at density 1 moves from y 300 to
        // 300 − 72 − 1 = 227. The extra pixel takes the drag just past the row boundary.
        float row = 36 * wheel.getResources().getDisplayMetrics().density, y = 300;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y - rows * row - 1, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y - rows * row - 1, 0));
    }

    @Test
    public void timePickerDaysAreTomorrowTheDayAfterAndOnWithTheirYear() throws Exception {
        TianYueHengBaoXiuActiivity form = openForm(openList()).get();
        // Each pair is rows dragged and days ahead expected: the top row is tomorrow, so 0 → 1, 1
        // → 2 and 6 → 7.
        for (int[] pick : new int[][]{{0, 1}, {1, 2}, {6, 7}}) {
            form.findViewById(R.id.lin_selecttimeId).performClick();
            Activity picker = open(TimerpickerActivity.class,
                    started(form, TimerpickerActivity.class)).get();
            drag(picker.findViewById(R.id.dayPickerId), pick[0]);
            picker.findViewById(R.id.btn_dialog_date_finishId).performClick();
            String time = shadowOf(picker).getResultIntent().getStringExtra("appointmentTime");
            assertTrue(time, time.startsWith(day(pick[1]) + " "));
        }
    }

    /** A pull on the list: down from the top, or up at the end. */
    private static void pull(BaoXiuListView page, boolean down) {
        ListView rows = (ListView) page.getRefreshableView();
        // Selects the first row for a pull down or the last row for a pull up, so the gesture
        // starts at that edge.
        rows.setSelection(down ? 0 : rows.getCount() - 1);
        idle();
        View list = page.findViewById(R.id.pullRefreshId);
        // A pull down drags from y 50 to 400; a pull up drags the other way.
        float from = down ? 50 : 400, to = down ? 400 : 50;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, from, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, to, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, to, 0));
    }

    @Test
    public void listTabsShowTheirStatusPageToTheLastPageAndShowNoData() throws Exception {
        TianYueHengBaoXiuListActivity list = openList();
        BaoXiuListView all = page(list, "all");
        // The two seeded reports.
        assertEquals(2, all.mDataList.size());
        list.findViewById(R.id.tv_repair_notPay).performClick();
        idle();
        // Only the chosen tab shows its underline.
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_repair_notPay).findViewById(R.id.line_orgine).getVisibility());
        assertEquals(View.INVISIBLE, list.findViewById(R.id.tv_repair_all).findViewById(R.id.line_orgine).getVisibility());
        assertEquals(Arrays.asList("卫生间灯不亮"), descriptions(page(list, "unpaid")));
        list.findViewById(R.id.tv_repair_on).performClick();
        idle();
        BaoXiuListView doing = page(list, "doing");
        assertEquals(View.VISIBLE, doing.getNoDataView().getVisibility());
        assertEquals("暂无数据", ((TextView) doing.findViewById(R.id.tv_no_data_tip)).getText().toString());

        for (int i = 1; i <= 9; i++) {
            // Nine more reports are posted directly, making 11 in all.
            backend("POST", "/chime/api/v1/repairTask", "{\"communityGuid\":\"comm-dongyuan\",\"houseGuid\":\"house-dy-101\",\"description\":\"报修" + i + "\"}");
        }
        pull(all, true);
        // Pulling down reloads the first page, which holds 10 reports.
        AppTestSupport.await(() -> all.mDataList.size() == 10);
        pull(all, false);
        // Pulling up at the end loads the eleventh report from the next page.
        AppTestSupport.await(() -> all.mDataList.size() == 11);
        assertEquals(11, all.mDataList.size());
        pull(all, false);
        Thread.sleep(300);
        idle();
        // A third pull finds no further page, so mCurPage stays at the second page, 1.
        assertEquals("the last page asks for no further page", 1, all.mCurPage);
    }

    @Test
    public void aListSetToNoListShowsNoDataAndLoadsAgain() throws Exception {
        BaoXiuListView all = page(openList(), "all");
        // A null list shows the no-data view. refreshData then reloads the two seeded reports.
        all.setDataList(null);
        assertEquals(View.VISIBLE, all.getNoDataView().getVisibility());
        all.refreshData();
        AppTestSupport.await(() -> all.mDataList.size() == 2);
        assertEquals(2, all.mDataList.size());
    }

    @Test
    public void chargeStandardOpensThePageOfTheCurrentCommunity() throws Exception {
        TianYueHengBaoXiuActiivity form = openForm(openList()).get();
        View charge = form.findViewById(R.id.rel_chargeStandardId);
        AppTestSupport.await(() -> charge.getVisibility() == View.VISIBLE);
        charge.performClick();
        Intent intent = started(form, BaoXiuChargeStandardActivity.class);
        // The page address is built from the stub's base URL and the current community's guid.
        assertEquals(StubBackend.BASE + "/price/dongya_index.html?community_guid=comm-dongyuan", intent.getStringExtra("chargestandard"));
        Activity page = open(BaoXiuChargeStandardActivity.class, intent).get();
        assertEquals("收费标准", ((TextView) page.findViewById(R.id.tv_main_title)).getText().toString());
        assertEquals(intent.getStringExtra("chargestandard"),
                shadowOf((WebView) page.findViewById(R.id.wbView_baoxiu_chargestandardId)).getLastLoadedUrl());
    }
}
