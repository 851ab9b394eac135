/*
 * Starts the SDK's own activities and helpers the way a host app would and checks what they show
 * and hand back: the web screen, the system dialog that stacks messages, the permission helper,
 * notifications, and DragListView's touch handling. Each test builds its own host activity under
 * Robolectric, so no screen is shared between tests. The permission helper keeps callbacks added
 * through a static method, which is why that test removes its callback in a finally block.
 */
package com.welvetec.xqx.sdk.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.welvetec.xqx.sdk.common.activity.PermissionRequestHelper;
import com.welvetec.xqx.sdk.common.adapter.ListBaseAdapter;
import com.welvetec.xqx.sdk.common.notification.NotificationUtils;
import com.welvetec.xqx.sdk.common.view.DragListView;
import com.welvetec.xqx.sdk.common.view.SystemDialogActivity;
import com.welvetec.xqx.sdk.common.view.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The SDK's own screens, started as a host app starts them. */
@RunWith(RobolectricTestRunner.class)
public class SdkScreensTest {

    @Test
    public void webScreenShowsTitleLoadsTheUrlAndLeaves() {
        String url = "http://127.0.0.1:18080/agreement.html";
        // The screen reads its address from the url extra and its heading from the title extra.
        WebActivity web = Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("url", url).putExtra("title", "服务协议")).setup().get();
        assertEquals("服务协议", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        WebView view = (WebView) web.findViewById(R.id.web_view);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.findViewById(R.id.loading_page).getVisibility());
        // Reporting 100 percent progress through the chrome client hides the loading page.
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        assertEquals(View.GONE, web.findViewById(R.id.loading_page).getVisibility());
        // back takes a View argument and null is passed; it must finish the screen.
        web.back(null);
        assertTrue(web.isFinishing());
    }

    @Test
    public void systemDialogPutsTheNewestMessageOnTop() {
        ActivityController<SystemDialogActivity> controller = Robolectric.buildActivity(SystemDialogActivity.class,
                new Intent().putExtra("msg", "门口机离线")).setup();
        // newIntent delivers a second message to the same screen, which puts it above the first,
        // joined by a newline.
        controller.newIntent(new Intent().putExtra("msg", "通话库已登出"));
        SystemDialogActivity dialog = controller.get();
        assertEquals("通话库已登出\n门口机离线", ((TextView) dialog.findViewById(R.id.alert_dialog_content)).getText().toString());
        dialog.findViewById(R.id.sure).performClick();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void permissionRequestAsksOnlyForWhatIsMissingAndHandsOnTheAnswer() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Phone state is granted beforehand, so only CAMERA is forwarded in extra.permissions.
        PermissionRequestHelper.requestPermission(host, 7, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, intent.getStringArrayExtra("extra.permissions"));

        PermissionRequestHelper helper = Robolectric.buildActivity(PermissionRequestHelper.class, intent).setup().get();
        // The helper passes the caller's request code 7 on to its own permission request.
        assertEquals(7, shadowOf(helper).getLastRequestedPermission().requestCode);
        List<int[]> answers = new ArrayList<>();
        PermissionRequestHelper.RequestPermissionCallbck callback = (code, permissions, results) -> answers.add(results);
        PermissionRequestHelper.addRequestPermissionCallbck(callback);
        try {
            // The result handler hands each grant array to every added callback and then finishes
            // the helper.
            helper.onRequestPermissionsResult(7, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        } finally {
            PermissionRequestHelper.removeRequestPermissionCallbck(callback);
        }
        assertArrayEquals(new int[]{PackageManager.PERMISSION_GRANTED}, answers.get(0));
        assertTrue(helper.isFinishing());
    }

    @Test
    public void eachNotificationOpensWithItsOwnIntent() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NotificationUtils.showNotification(host, new Intent(host, WebActivity.class).putExtra("title", "门口机来电"), "门口机来电", 1);
        NotificationUtils.showNotification(host, new Intent(host, WebActivity.class).putExtra("title", "门已打开"), "门已打开", 2);
        // Notification 1 must keep its own saved intent after notification 2 is posted, so the two
        // pending intents do not overwrite each other.
        Notification first = shadowOf((NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("门口机来电", shadowOf(first.contentIntent).getSavedIntent().getStringExtra("title"));
    }

    /** A list of three rows; dragging is off, as by default. */
    private DragListView rows(List<String> clicked) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DragListView list = new DragListView(host);
        list.setAdapter(new ListBaseAdapter<String>() {
            {
                // The instance initializer fills the adapter's items field with the three rows.
                items = new ArrayList<>(Arrays.asList("东苑大门", "北门", "车库"));
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = new TextView(parent.getContext());
                row.setText(items.get(position));
                // Each row is 100 pixels tall, so y = 150 falls in the second row, 北门.
                row.setHeight(100);
                return row;
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> clicked.add((String) parent.getItemAtPosition(position)));
        host.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are 0 and meta state 0; the event goes straight to
        // onTouchEvent, not through dispatch.
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void tappingARowsRightHalfClicksItWhenDraggingIsOff() {
        List<String> clicked = new ArrayList<>();
        DragListView list = rows(clicked);
        // Three quarters of the list's width is in the right half of each row.
        float x = list.getWidth() * 3 / 4f;
        touch(list, MotionEvent.ACTION_DOWN, x, 150);
        touch(list, MotionEvent.ACTION_UP, x, 150);
        // Idling a second lets the list's delayed click handling run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("北门"), clicked);
    }

    @Test
    public void aCancelledDragTakesItsOverlayOffTheScreen() {
        DragListView list = rows(new ArrayList<>());
        list.setDraggable(true);
        float x = list.getWidth() * 3 / 4f;
        touch(list, MotionEvent.ACTION_DOWN, x, 150);
        ShadowWindowManagerImpl windows = Shadow.extract(list.getContext().getSystemService(Context.WINDOW_SERVICE));
        // The window count is read after ACTION_DOWN, once the drag overlay is on screen;
        // cancelling must remove exactly one view.
        int shown = windows.getViews().size();
        touch(list, MotionEvent.ACTION_CANCEL, x, 150);
        assertEquals(shown - 1, windows.getViews().size());
    }
}
