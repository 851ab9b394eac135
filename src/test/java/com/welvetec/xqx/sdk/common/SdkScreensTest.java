package com.welvetec.xqx.sdk.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.welvetec.xqx.sdk.common.activity.PermissionRequestHelper;
import com.welvetec.xqx.sdk.common.view.SystemDialogActivity;
import com.welvetec.xqx.sdk.common.view.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The SDK's own screens, started as a host app starts them. */
@RunWith(RobolectricTestRunner.class)
public class SdkScreensTest {

    @Test
    public void webScreenShowsTitleLoadsTheUrlAndLeaves() {
        String url = "http://127.0.0.1:18080/agreement.html";
        WebActivity web = Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("url", url).putExtra("title", "服务协议")).setup().get();
        assertEquals("服务协议", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        WebView view = (WebView) web.findViewById(R.id.web_view);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.findViewById(R.id.loading_page).getVisibility());
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        assertEquals(View.GONE, web.findViewById(R.id.loading_page).getVisibility());
        web.back(null);
        assertTrue(web.isFinishing());
    }

    @Test
    public void systemDialogPutsTheNewestMessageOnTop() {
        ActivityController<SystemDialogActivity> controller = Robolectric.buildActivity(SystemDialogActivity.class,
                new Intent().putExtra("msg", "门口机离线")).setup();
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
        PermissionRequestHelper.requestPermission(host, 7, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, intent.getStringArrayExtra("extra.permissions"));

        PermissionRequestHelper helper = Robolectric.buildActivity(PermissionRequestHelper.class, intent).setup().get();
        assertEquals(7, shadowOf(helper).getLastRequestedPermission().requestCode);
        List<int[]> answers = new ArrayList<>();
        PermissionRequestHelper.RequestPermissionCallbck callback = (code, permissions, results) -> answers.add(results);
        PermissionRequestHelper.addRequestPermissionCallbck(callback);
        try {
            helper.onRequestPermissionsResult(7, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        } finally {
            PermissionRequestHelper.removeRequestPermissionCallbck(callback);
        }
        assertArrayEquals(new int[]{PackageManager.PERMISSION_GRANTED}, answers.get(0));
        assertTrue(helper.isFinishing());
    }
}
