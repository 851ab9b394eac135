/*
 * Transparent, title-less activity that exists only to run a runtime permission request and pass
 * on the result. requestPermission drops permissions that are already granted. On API levels above
 * LOLLIPOP_MR1 it then starts this activity with the remaining ones as extras. onCreate asks the
 * system, and onRequestPermissionsResult forwards the outcome to every callback in a static list,
 * then finishes. Callbacks stay registered until they are removed, and each one receives every
 * result, told apart only by request code.
 */
package com.welvetec.xqx.sdk.common.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Window;

import com.orhanobut.logger.Logger;
import com.welvetec.xqx.sdk.common.util.RomUtils;
import com.welvetec.xqx.sdk.common.util.LogUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PermissionRequestHelper extends Activity {

    private static final String TAG = "xqx/PermissionRequestHelper";

    private static final String EXTRA_PERMISSIONS = "extra.permissions";
    private static final String EXTRA_REQUEST_CODE = "extra.request.code";

    /**
     * Static, so registrations outlive any single request or helper instance and hold strong
     * references until removeRequestPermissionCallbck.
     */
    private static final List<RequestPermissionCallbck> mRequestPermissionCallbcks = new LinkedList<>();

    /**
     * Maps manifest permission names to app-op strings; filled only when running on KITKAT or
     * later, and left empty otherwise.
     */
    private static final HashMap<String, String> mPermissionOperateMapper = new HashMap<>();

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mPermissionOperateMapper.put("android.permission.ACCESS_COARSE_LOCATION", "android:coarse_location");
            mPermissionOperateMapper.put("android.permission.ACCESS_FINE_LOCATION", "android:fine_location");
            mPermissionOperateMapper.put("android.permission.BODY_SENSORS", "android:body_sensors");
            mPermissionOperateMapper.put("android.permission.SYSTEM_ALERT_WINDOW", "android:system_alert_window");
            mPermissionOperateMapper.put("android.permission.CALL_PHONE", "android:call_phone");
            mPermissionOperateMapper.put("android.permission.CAMERA", "android:camera");
            mPermissionOperateMapper.put("android.permission.READ_CALENDAR", "android:read_calendar");
            mPermissionOperateMapper.put("android.permission.WRITE_CALENDAR", "android:write_calendar");
            mPermissionOperateMapper.put("android.permission.READ_CONTACTS", "android:read_contacts");
            mPermissionOperateMapper.put("android.permission.WRITE_CONTACTS", "android:write_contacts");
            mPermissionOperateMapper.put("android.permission.READ_EXTERNAL_STORAGE", "android:read_external_storage");
            mPermissionOperateMapper.put("android.permission.WRITE_EXTERNAL_STORAGE", "android:write_external_storage");
            mPermissionOperateMapper.put("android.permission.READ_SMS", "android:read_sms");
            mPermissionOperateMapper.put("android.permission.SEND_SMS", "android:send_sms");
            mPermissionOperateMapper.put("android.permission.WRITE_SETTINGS", "android:write_settings");
            mPermissionOperateMapper.put("android.permission.READ_PHONE_STATE", "android:read_phone_state");
            mPermissionOperateMapper.put("android.permission.RECORD_AUDIO", "android:record_audio");
        }
    }


    public static void addRequestPermissionCallbck(RequestPermissionCallbck callbck) {
        // The contains check keeps a callback from being added twice, which would deliver each
        // result to it twice.
        if (!mRequestPermissionCallbcks.contains(callbck)) {
            mRequestPermissionCallbcks.add(callbck);
        }
    }

    public static void removeRequestPermissionCallbck(RequestPermissionCallbck callbck) {
        mRequestPermissionCallbcks.remove(callbck);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before any content is set. No content view is ever set,
        // so with the transparent decor background the system permission dialog appears over the
        // calling screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        Intent intent = getIntent();
        String[] permissions = intent.getStringArrayExtra(EXTRA_PERMISSIONS);
        // If the extras are missing or empty, the helper finishes at once without a request, and
        // no callback fires. The request code defaults to 0 when absent.
        if (permissions != null && permissions.length > 0) {
            ActivityCompat.requestPermissions(this, permissions, intent.getIntExtra(EXTRA_REQUEST_CODE, 0));
        } else {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        LogUtils.debugWithTag(TAG, "onRequestPermissionsResult....permissions:%s,grantResults:%s", Arrays.toString(permissions), Arrays.toString(grantResults));
        // Callbacks run in registration order, and every one gets this result whichever caller
        // asked for it.
        if (mRequestPermissionCallbcks != null && mRequestPermissionCallbcks.size() > 0) {
            for (RequestPermissionCallbck requestPermissionCallbck : mRequestPermissionCallbcks) {
                requestPermissionCallbck.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
        // Finishes even with no listeners, so the invisible helper never stays open after the
        // answer.
        finish();
    }

    public static boolean requestPermission(@NonNull Activity activity, int requestCode, String... permissions) {
        // Copies into a LinkedList because Arrays.asList is fixed-size, and the iterator's remove
        // below would throw UnsupportedOperationException on it.
        return requestPermission(activity, new LinkedList<>(Arrays.asList(permissions)), requestCode);
    }

    private static boolean requestPermission(@NonNull Activity activity, List<String> permissions, int requestCode) {

        // Removes the permissions already granted; for example, with CAMERA granted and
        // RECORD_AUDIO not, only RECORD_AUDIO is requested.
        Iterator<String> it = permissions.iterator();
        while (it.hasNext()) {
            if (checkPermission(activity, it.next())) {
                it.remove();
            }
        }

        if (permissions != null && permissions.size() > 0) {
            Intent intent = getRequestIntent(activity, permissions.toArray(new String[0]), requestCode);
            // getRequestIntent returns null on API 22 and below, where permissions are granted at
            // install time, so nothing is started there.
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            }
            Logger.e("fuck: " + permissions.size() + " " + permissions.toString());
        }

        // Returns true whether or not anything was requested; the outcome reaches callers only
        // through the registered callbacks.
        return true;
    }

    private static Intent getRequestIntent(@NonNull Context activity, String[] permissions, int requestCode) {
        Intent intent = null;
        // LOLLIPOP_MR1 is API 22, so the helper is launched only on API 23 and up, where runtime
        // permissions exist.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            intent = new Intent(activity, PermissionRequestHelper.class);
            intent.putExtra(EXTRA_PERMISSIONS, permissions);
            intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        }
        return intent;
    }

    private static boolean checkPermission(Context context, String permission) {
        // Only an exact PERMISSION_GRANTED counts; denied or any other value gives false.
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Implemented by callers and registered through addRequestPermissionCallbck; the helper
     * activity calls it on the main thread once the user has answered.
     */
    public interface RequestPermissionCallbck {
        /**
         * Callback received when a permissions request has been completed.
         *
         * @param requestCode  The request code of the permission request
         * @param permissions  The requested permissions.
         * @param grantResults The grant results for the corresponding permissions
         *                     which is either {@link PackageManager#PERMISSION_GRANTED}
         *                     or {@link PackageManager#PERMISSION_DENIED}.
         */
        void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
    }

    private static boolean isIntentAvailable(Context context, Intent intent) {
        // MATCH_ALL widens the query to all matching activities; the result is true when at least
        // one can handle the intent.
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_ALL);
        return list.size() > 0;
    }

    /**
     * Opens a settings screen for drawing over other apps, but only when SYSTEM_ALERT_WINDOW is
     * not already reported as granted. On the ROM that RomUtils.isXiaomi detects, it tries the
     * vendor permission editor and falls back to the app's details page if that activity is
     * missing. Elsewhere, on API 23 and up, it opens the overlay-permission screen when
     * canDrawOverlays is false.
     */
    private static void requestFloatWindowPermission(Context context) {
        if (!checkPermission(context, Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            if (RomUtils.isXiaomi()) {
                try {
                    Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                    intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                    intent.putExtra("extra_pkgname", context.getPackageName());
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                    context.startActivity(intent);
                }
            } else {
                if (Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                    if (!Settings.canDrawOverlays(context)) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            }
        }
    }

}
