/*
 * Drives the app's 我的 tab end to end under Robolectric: each test starts from the main screen with
 * a backend running, taps through to personal or system settings, and checks toasts, dialogs,
 * stored login state and the views the app refreshes. Screens open by clicking a view and building
 * the activity from the intent that click queued, so a test walks the same path a user would.
 * Network answers arrive off the main thread, so checks wait through AppTestSupport.await before
 * asserting. Login state lives in Constant, PreferenceUtil and shared preferences, and it is read
 * by every screen, so logging in first changes what later screens show.
 */
package com.android.silin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.silin.activitys.AboutUsActivity;
import com.android.silin.activitys.CropperActivity;
import com.android.silin.activitys.DirectionActivity;
import com.android.silin.activitys.LoginActivity;
import com.android.silin.activitys.MainActivity;
import com.android.silin.activitys.PersonSetActivity;
import com.android.silin.activitys.SystemSetActivity;
import com.android.silin.activitys.TextActivity;
import com.android.silin.activitys.UpdateNicknameActivity;
import com.android.silin.activitys.UpdatePasswordActivity;
import com.android.silin.utils.DialogBuildUtils;
import com.android.silin.utils.PreferenceUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.silinkeji.dongya.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;

import javax.imageio.ImageIO;

import stubserver.StubBackend;

/** 我的 → personal settings (avatar, nickname, password) and system settings (version, texts, about, log out). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The controller lets tests cycle the main screen through pause and resume before checking
     * what its 我的 tab shows.
     */
    private ActivityController<MainActivity> mainScreen;
    private MainActivity main;

    /** The app as its start leaves it, on the 我的 tab. */
    @Before
    public void start() throws Exception {
        mainScreen = AppTestSupport.startWithBackend();
        main = mainScreen.get();
        // Tab index 2 is the 我的 tab the setup comment names. Idling the main looper lets the tab
        // switch and its fragment's setup run before any test taps a view.
        MainActivity.mFragmentTabHost.setCurrentTab(2);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a view of a screen and opens the screen that the tap starts. */
    private static <T extends Activity> ActivityController<T> open(Activity from, int view, Class<T> screen) {
        from.findViewById(view).performClick();
        // The shadow records started intents instead of starting them. nextStarted reads them
        // through getNextStartedActivity and is expected to return the one for the wanted class or
        // null, which the assert below turns into a failure naming the screen.
        Intent intent = AppTestSupport.nextStarted(shadowOf(from)::getNextStartedActivity, screen);
        assertNotNull(screen.getSimpleName() + " is opened", intent);
        // setup runs the built screen through create, start and resume with the tap's intent, so
        // it reads the same extras a real start would give it.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private static String text(Object root, int id) {
        // Dialog and Activity share no findViewById supertype, so the lookup branches on the
        // root's type; any other root fails the cast.
        TextView view = root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((Activity) root).findViewById(id);
        return view.getText().toString();
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static void awaitToast(String text) throws InterruptedException {
        // Waiting alone can time out quietly, so the assert after it reports the expected and the
        // actual toast text when the app showed something else.
        AppTestSupport.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** 我的 → the login screen → the seeded user with one house. */
    private void logIn() throws Exception {
        // logInFromMyTab returns the login screen. Waiting for it to finish lets the asynchronous
        // login complete before Constant is checked.
        LoginActivity login = AppTestSupport.logInFromMyTab(main, "13800000001", "123456");
        AppTestSupport.await(login::isFinishing);
        assertTrue(Constant.isLogined());
    }

    private static void confirmLatestDialog() {
        // Clicks the positive button of the most recently shown dialog, so the caller must have
        // just opened a dialog built with dialog_yes_btn.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes_btn).performClick();
    }

    @Test
    public void fromTheStartANewUserChangesTheNicknameAndLogsOut() throws Exception {
        logIn();
        // After login the main screen is paused and resumed and the tab reselected, so the 我的 view
        // reflects the new user before personal settings open from it.
        mainScreen.pause().resume();
        MainActivity.mFragmentTabHost.setCurrentTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<PersonSetActivity> person = open(main, R.id.rel_person, PersonSetActivity.class);
        UpdateNicknameActivity nickname = open(person.get(), R.id.lin_nickname, UpdateNicknameActivity.class).get();
        // Each row is an input and its expected toast: blank spaces are refused, the current
        // nickname is refused as unchanged, and a new name succeeds. Only the last should finish
        // the screen, which the assert after the loop checks.
        for (String[] check : new String[][]{{"  ", "请输入昵称"}, {Constant.getNickName(), "请输入新的昵称"}, {"小东", "修改成功！"}}) {
            type(nickname, R.id.et_alert_nickname, check[0]);
            nickname.findViewById(R.id.button).performClick();
            awaitToast(check[1]);
        }
        assertTrue(nickname.isFinishing());
        // Resuming personal settings makes it show the nickname saved by the screen it opened.
        person.pause().resume();
        assertEquals("小东", text(person.get(), R.id.tv_user_nickname));
        person.get().finish();
        mainScreen.pause().resume();
        assertEquals("我的 back in view", "小东", text(main, R.id.tv_user_nickname));

        Context app = main.getApplicationContext();
        // The push account under cloud_push must be set while logged in, so the null check after
        // logout proves logout clears it.
        assertNotNull(app.getSharedPreferences("cloud_push", 0).getString("account", null));
        SystemSetActivity settings = open(main, R.id.rel_system_set, SystemSetActivity.class).get();
        settings.findViewById(R.id.rel_loginOut).performClick();
        // Logging out first asks for confirmation in a dialog; nothing is cleared until its yes
        // button is clicked.
        assertEquals("您确定要退出当前账户？", text(ShadowDialog.getLatestDialog(), R.id.dialog_message));
        confirmLatestDialog();
        // Confirming both starts the login screen and, asynchronously, shows the logout toast, so
        // the toast is awaited after the intent is checked.
        assertNotNull(AppTestSupport.nextStarted(shadowOf(settings)::getNextStartedActivity, LoginActivity.class));
        awaitToast("登出成功");
        // Logout must clear the login flag, the role, the saved token and the push account, and
        // the 我的 tab must fall back to 未登录.
        assertFalse(Constant.isLogined());
        assertNull(Constant.getRole());
        assertNull(PreferenceUtil.get().getString("loginToken", null));
        assertNull(app.getSharedPreferences("cloud_push", 0).getString("account", null));
        assertEquals("未登录", text(main, R.id.tv_user_nickname));
        AppTestSupport.printScreen(main);
    }

    @Test
    public void aListDialogShowsItsListUnderTheTitle() {
        ListView rows = new ListView(main);
        // The builder's setters chain and create returns the built dialog.
        Dialog dialog = new DialogBuildUtils(main, DialogBuildUtils.DialogStyle.ListDialog).setTitle("选择").setContentView(rows).create();
        assertEquals("选择", text(dialog, R.id.dialog_title));
        // assertSame checks that the very view passed in becomes the first child of
        // dialog_contain.
        assertSame(rows, ((ViewGroup) dialog.findViewById(R.id.dialog_contain)).getChildAt(0));
    }

    /** Opens the photo dialog and taps 拍照 (pic_btn_pz) or 相册 (pic_btn_xc): the intent, as the host gets it. */
    private static ShadowActivity.IntentForResult photo(PersonSetActivity person, int button) {
        person.findViewById(R.id.user_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // The host's startActivityForResult is only recorded, so this returns the camera or
        // gallery intent together with its request code.
        return shadowOf(person).getNextStartedActivityForResult();
    }

    /** False while the avatar view holds a recycled bitmap, which its next draw throws on. */
    private static boolean avatarDrawable(PersonSetActivity person) {
        // The cast expects the avatar view to hold a BitmapDrawable; a null bitmap counts as
        // drawable.
        Bitmap shown = ((BitmapDrawable) ((ImageView) person.findViewById(R.id.user_icon_img)).getDrawable()).getBitmap();
        return shown == null || !shown.isRecycled();
    }

    @Test
    public void avatarFromTheCameraIsCroppedAndUploadedAndACancelledPhotoOpensNoCropper() throws Exception {
        logIn();
        PersonSetActivity person = open(main, R.id.rel_person, PersonSetActivity.class).get();
        // Draining every queued request makes the next read return the intent from the photo
        // dialog rather than one left over from the screen's start.
        while (shadowOf(person).getNextStartedActivityForResult() != null) {
            // the permission requests of its start
        }
        ShadowActivity.IntentForResult camera = photo(person, R.id.pic_btn_pz);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera intent names the file the app will read through EXTRA_OUTPUT; writing a 300
        // by 200 JPEG there plays the camera's part.
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(person).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        // Even with the file written, a cancelled result must start nothing.
        assertNull("a cancelled camera opens no cropper", shadowOf(person).getNextStartedActivityForResult());

        // A fresh camera intent is answered with OK and null data, since the photo sits in the
        // output file.
        shadowOf(person).receiveResult(photo(person, R.id.pic_btn_pz).intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(person).getNextStartedActivityForResult();
        // The app must start the cropper with request code 1114; the shadow routes the later
        // receiveResult back by the code of the matching intent.
        assertEquals(1114, crop.requestCode);
        CropperActivity cropper = Robolectric.buildActivity(CropperActivity.class, crop.intent).setup().get();
        // tv_rightId confirms the crop; from the 300 by 200 photo the result is a 200 by 200
        // square, the size of the shorter side.
        cropper.findViewById(R.id.tv_rightId).performClick();
        assertEquals(200, CropperActivity.croppedImage.getWidth());
        assertEquals(200, CropperActivity.croppedImage.getHeight());
        shadowOf(person).receiveResult(crop.intent, Activity.RESULT_OK, null);
        // Handing the crop result back asks whether to upload before anything is sent.
        assertEquals("是否上传头像？", text(ShadowDialog.getLatestDialog(), R.id.dialog_message));
        confirmLatestDialog();
        awaitToast("上传成功！");
        // After upload the stored avatar address starts with the backend's base address; the
        // message argument prints it on failure.
        assertTrue(Constant.getAvatar(), Constant.getAvatar().startsWith(StubBackend.BASE));
        ImageView avatar = main.findViewById(R.id.user_icon_img);
        // The main screen loads the new avatar asynchronously; the wait ends when its view holds a
        // bitmap 100 pixels wide, the width the test expects.
        AppTestSupport.await(() -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 100);
        assertEquals(100, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
        // Another camera result must not recycle the bitmap the avatar view still shows.
        shadowOf(person).receiveResult(photo(person, R.id.pic_btn_pz).intent, Activity.RESULT_OK, null);
        assertTrue("the next photo leaves the uploaded avatar drawable", avatarDrawable(person));
    }

    @Test
    public void aLargeSquareGalleryPictureIsScaledDownAndCancellingItLeavesTheAvatarAndTheCameraFileAlone() throws Exception {
        // Built directly, without logging in, since only the picture handling is checked here.
        PersonSetActivity person = Robolectric.buildActivity(PersonSetActivity.class).setup().get();
        while (shadowOf(person).getNextStartedActivityForResult() != null) {
            // the permission requests of its start
        }
        // The camera's output URI is kept to compare with a later camera intent.
        Uri own = photo(person, R.id.pic_btn_pz).intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File picture = new File(person.getCacheDir(), "square.jpg");
        ImageIO.write(new BufferedImage(1500, 1500, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        Uri uri = Uri.parse("content://gallery/images/7");
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        row.setResults(new Object[][]{{picture.getPath()}});
        // The gallery URI resolves through a cursor whose DATA column holds the 1500 by 1500
        // file's path, which is how the app finds the picked picture on disk.
        shadowOf(person.getContentResolver()).setCursor(uri, row);
        // The gallery answer carries the picked picture's URI as the result intent's data.
        shadowOf(person).receiveResult(photo(person, R.id.pic_btn_xc).intent, Activity.RESULT_OK, new Intent().setData(uri));
        Intent crop = shadowOf(person).getNextStartedActivityForResult().intent;
        Robolectric.buildActivity(CropperActivity.class, crop).setup().get().findViewById(R.id.tv_rightId).performClick();
        // The 1500-pixel square picture comes out 750 wide, half its size.
        assertEquals(750, CropperActivity.croppedImage.getWidth());
        shadowOf(person).receiveResult(crop, Activity.RESULT_OK, null);
        // Declining the upload leaves the current avatar in place.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_no_btn).performClick();
        assertTrue("a cancelled upload leaves the avatar drawable", avatarDrawable(person));
        // A gallery pick must not move the camera's output file: the next camera intent names the
        // same URI as before.
        assertEquals("the camera keeps to its own file", own, photo(person, R.id.pic_btn_pz).intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
    }

    @Test
    public void passwordChangeChecksTheInputAndTheNextRequestCarriesTheNewToken() throws Exception {
        logIn();
        PersonSetActivity person = open(main, R.id.rel_person, PersonSetActivity.class).get();
        UpdatePasswordActivity password = open(person, R.id.lin_password, UpdatePasswordActivity.class).get();
        // Each row is old password, new password, confirmation and expected toast: empty new,
        // empty confirmation, under six characters, a mismatch, a wrong old password, then
        // success. Each row passes the rules before it and fails the next one.
        String[][] checks = {{"123456", "", "", "请输入密码！"}, {"123456", "abc", "", "请输入密码确认！"},
                {"123456", "abc", "abc", "请输入6位或6位以上密码！"}, {"123456", "abcdef", "abcdeg", "两次密码输入不一致！"},
                {"654321", "abcdef", "abcdef", "原密码错误"}, {"123456", "abcdef", "abcdef", "修改密码成功！"}};
        for (String[] check : checks) {
            type(password, R.id.et_person_password, check[0]);
            type(password, R.id.et_new_password1, check[1]);
            type(password, R.id.et_new_password2, check[2]);
            password.findViewById(R.id.button).performClick();
            awaitToast(check[3]);
        }
        // Only the successful change finishes the password screen.
        assertTrue(password.isFinishing());
        // A nickname change made after the password change must succeed, which needs the next
        // request to carry the token issued for the new password.
        UpdateNicknameActivity nickname = open(person, R.id.lin_nickname, UpdateNicknameActivity.class).get();
        type(nickname, R.id.et_alert_nickname, "小东");
        nickname.findViewById(R.id.button).performClick();
        awaitToast("修改成功！");
        // The refreshMyUI broadcast makes the 我的 tab re-read the nickname; idling the looper
        // delivers it.
        main.sendBroadcast(new Intent("refreshMyUI"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("小东", text(main, R.id.tv_user_nickname));
    }

    private static int boldSpans(TextActivity screen) {
        Spanned text = (Spanned) ((TextView) screen.findViewById(R.id.protol_text)).getText();
        // Counts every StyleSpan over the whole text, so the checks cover the formatting the
        // screen applied to its content.
        return text.getSpans(0, text.length(), StyleSpan.class).length;
    }

    @Test
    public void systemSettingsShowTheVersionTheTextsAboutUsAndTheInstructions() throws Exception {
        SystemSetActivity settings = open(main, R.id.rel_system_set, SystemSetActivity.class).get();
        // The version label comes from the package's versionName, 1.0 here; opening the screen
        // also checks for updates, which answers with the latest-version toast.
        assertEquals("当前版本 1.0", text(settings, R.id.tc_versionName));
        awaitToast("当前已是最新版本");
        TextActivity agreement = open(settings, R.id.rel_userAggrement, TextActivity.class).get();
        assertEquals("用户协议", text(agreement, R.id.tv_main_title));
        // The agreement text carries 17 style spans and the privacy policy 1.
        assertEquals(17, boldSpans(agreement));
        TextActivity privacy = open(settings, R.id.rel_privacyPolicy, TextActivity.class).get();
        assertEquals("隐私政策", text(privacy, R.id.tv_main_title));
        assertEquals(1, boldSpans(privacy));

        AboutUsActivity about = open(settings, R.id.rel_aboutUs, AboutUsActivity.class).get();
        assertEquals("V 1.0", text(about, R.id.version));
        Bitmap qr = ((BitmapDrawable) ((ImageView) about.findViewById(R.id.tdc)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        // The QR bitmap's pixels go through ZXing's hybrid binarizer and QR reader and must decode
        // to Constant.downLoadAppQrCodeUrl, so the image content is checked, not only that an
        // image is shown.
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals(Constant.downLoadAppQrCodeUrl, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());
        // The tel button is pressed twice: first without CALL_PHONE, expecting ACTION_DIAL, then
        // after the grant at the loop's end, expecting ACTION_CALL.
        for (String action : new String[]{Intent.ACTION_DIAL, Intent.ACTION_CALL}) {
            about.findViewById(R.id.tel).performClick();
            confirmLatestDialog();
            Intent call = shadowOf(about).getNextStartedActivity();
            // Intents without data are skipped until one carries the tel URI.
            while (call.getData() == null) {
                call = shadowOf(about).getNextStartedActivity();
            }
            assertEquals(action + " tel:96139", call.getAction() + " " + call.getDataString());
            // the dialer without the phone permission, the call with it
            shadowOf(about.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        }
        DirectionActivity direction = open(about, R.id.direction, DirectionActivity.class).get();
        // The instructions screen's text starts with the platform's description of its two kinds
        // of user.
        assertTrue(text(direction, R.id.tv_info).trim().startsWith("东亚社区平台有两类注册用户"));
    }

    /** The stand-in backend's latest version is 1.0 and the oldest supported 0.9. */
    @Test
    public void aNewerVersionOffersTheUpdateAndAnUnsupportedOneMustUpdate() throws Exception {
        // The package manager's own PackageInfo is edited in place so the app reads the changed
        // versionName; the finally block restores 1.0 and clears the reminder time so other tests
        // see the defaults.
        PackageInfo info = shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName());
        try {
            // 0.9 is below the latest version but still supported, so an update is offered that
            // can be put off.
            info.versionName = "0.9";
            open(main, R.id.rel_system_set, SystemSetActivity.class);
            AppTestSupport.await(() -> ShadowDialog.getLatestDialog() != null);
            Dialog offer = ShadowDialog.getLatestDialog();
            assertEquals("", text(offer, R.id.tv_vContentId));
            // Showing the offer stores a positive next-reminder time.
            assertTrue(PreferenceUtil.get().getInt("nextremindTime", 0) > 0);
            offer.findViewById(R.id.btn_cancle).performClick();
            assertFalse("an offered update can be put off", offer.isShowing());

            // 0.8 is below the oldest supported version, so the update is forced.
            info.versionName = "0.8";
            open(main, R.id.rel_system_set, SystemSetActivity.class);
            // Waits for a dialog other than the earlier offer, since the latest dialog is still
            // the offer until the new one shows.
            AppTestSupport.await(() -> ShadowDialog.getLatestDialog() != offer);
            Dialog forced = ShadowDialog.getLatestDialog();
            assertEquals("您当前使用的版本过低，请更新至最新版本。", text(forced, R.id.tv_vContentId));
            // A forced update dialog must not close on a touch outside it.
            assertFalse(shadowOf(forced).isCancelableOnTouchOutside());
        } finally {
            info.versionName = "1.0";
            PreferenceUtil.get().remove("nextremindTime");
        }
    }
}
