/*
 * FragmentActivity counterpart of BaseActivity with the same onCreate order. The steps are:
 * permission request, title removal, status-bar color, content view from initLayoutView or
 * initContentView, push onto AppContext's activity stack, xUtils injection, then initViewListener
 * and initData. onDestroy pops the activity from that stack and onResume calls
 * ActionUtils.goToWebViewActivity. Unlike BaseActivity, it leaves onPause and onStop to
 * FragmentActivity.
 */
package com.android.silin.activitys;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.android.silin.AppContext;
import com.android.silin.utils.ActionUtils;
import com.android.silin.utils.SystemStatusBarUtils;
import com.silinkeji.dongya.R;

import org.xutils.x;

public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        initPermission();
        super.onCreate(savedInstanceState);
        // Must precede setContentView, since window features cannot be requested once content
        // exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        SystemStatusBarUtils.setWindowStatusBarColor(this, R.color.main);
        int res = initLayoutView();
        // A non-positive id switches to initContentView; a null view from it leaves the activity
        // without content.
        if (res > 0) {
            setContentView(res);
        } else {
            View cv = initContentView();
            if (cv != null) {
                setContentView(cv);
            }
        }
        AppContext.get().pushActivity(this);
        // Runs after the content view is set so annotated ids resolve against the inflated layout.
        x.view().inject(this);
        initViewListener();
        initData();
    }

    /**
     * 初始化布局获取id
     */
    public abstract int initLayoutView();

    /**
     * 初始化监听器
     */
    public abstract void initViewListener();

    /**
     * Last step of onCreate; injected fields and listeners are ready by then.
     */
    public abstract void initData();

    @Override
    protected void onResume() {
        super.onResume();
        ActionUtils.goToWebViewActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppContext.get().popActivity(this);
    }

    /**
     * Returns null by default and is used only when initLayoutView gives 0 or less.
     */
    public View initContentView() {
        return null;
    }

    public void toast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.show();
    }



    private static final int REQUEST_PERMISSIONS_CODE = 1000;//配置权限回调的唯一识别码
    //Android 6.0 特殊权限报备
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case REQUEST_PERMISSIONS_CODE:
                // Only grantResults[0] is inspected; a denial just returns, and a grant does
                // nothing more.
                if(grantResults == null || grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED){
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called before super.onCreate; from API 23 it requests the whole list in a single call each
     * time an activity is created.
     */
    private void initPermission(){
        if (Build.VERSION.SDK_INT >= 23) {
            String[] permissions = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,

                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_SETTINGS,
                    Manifest.permission.GET_ACCOUNTS,
                    Manifest.permission.READ_CONTACTS,

                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN
            };
            requestPermissions(permissions, REQUEST_PERMISSIONS_CODE);
        }
    }

}
