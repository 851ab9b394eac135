package com.android.silin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.silin.activitys.LoginActivity;
import com.android.silin.activitys.MainActivity;
import com.android.silin.utils.MD5Util;
import com.android.silin.utils.PreferenceUtil;
import com.silinkeji.dongya.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubserver.StubBackend;

/** Shared steps of the app's tests: a clean start, and waiting for HTTP answers. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /**
     * The app's statics outlive a test in Robolectric's sandbox: clear what Constant and the main
     * screen keep, and mark the first run as done unless a test wants it.
     */
    public static void freshStart(boolean firstRun) throws ReflectiveOperationException {
        for (String name : new String[]{"to_user", "to_role", "to_community", "to_permission", "pwd"}) {
            Field field = Constant.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        MainActivity.instance = null;
        LoginActivity.instance = null;
        MainActivity.homePage = 0;
        PreferenceUtil.get().setBoolean("KEY_SILIN_APP_IS_FIRST", firstRun);
    }

    /** The app as its start leaves it, against a freshly seeded stand-in backend: the main screen, nobody logged in. */
    public static ActivityController<MainActivity> startWithBackend() throws ReflectiveOperationException {
        StubBackend.ensureStarted();
        StubBackend.reset();
        freshStart(false);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The next activity started with this class, passing over others (such as permission requests). */
    public static Intent nextStarted(ShadowActivityStarter starter, Class<?> activity) {
        for (Intent intent = starter.next(); intent != null; intent = starter.next()) {
            if (intent.getComponent() != null && activity.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** Where started activities are read from: an activity's shadow or the application's. */
    public interface ShadowActivityStarter {
        Intent next();
    }

    /** Prints what a screen shows: the text of every visible TextView, in layout order. */
    public static void printScreen(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** 我的 → the login screen: the phone and password typed on its login page and 登录 tapped. */
    public static LoginActivity logInFromMyTab(MainActivity main, String phone, String password) {
        MainActivity.mFragmentTabHost.setCurrentTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.rel_person).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                nextStarted(shadowOf(main)::getNextStartedActivity, LoginActivity.class)).setup().get();
        ViewGroup pager = login.findViewById(R.id.viewPagerId);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.findViewById(R.id.btnForgetPswId).getVisibility() == View.VISIBLE) {
                ((TextView) page.findViewById(R.id.et_phoneId)).setText(phone);
                ((TextView) page.findViewById(R.id.et_pswId)).setText(password);
                page.findViewById(R.id.btn_loginId).performClick();
            }
        }
        return login;
    }

    /** Logs a seeded user in through the login screen's own login, and waits till it closes. */
    public static void logIn(String phone, String password) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.login(phone, MD5Util.encode(password));
        await(login::isFinishing);
    }

    /** Answers come on worker threads, then on the main looper: wait, bounded, idling it. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
