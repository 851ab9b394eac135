/*
 * Settings screen: it shows the installed version name and runs an update check both on open and
 * when the version row is tapped. It also opens the agreement, privacy and about pages, and logs
 * the user out. Logout takes two steps. exitSystem shows a confirm dialog, and its confirm button
 * calls logout. logout resets user, role and permission state, unbinds push, resets stored flags,
 * opens LoginActivity and finishes this screen, then posts the logout request. versionName is read
 * once in initData and reused by each later update check.
 */
package com.android.silin.activitys;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.android.silin.CommonHttpRequest;
import com.android.silin.Constant;
import com.android.silin.beans.HttpErrorResult;
import com.android.silin.silin_utils.InitALiYunPushUtils;
import com.android.silin.silin_utils.PermissionUtils;
import com.android.silin.utils.DialogBuildUtils;
import com.android.silin.utils.LogUtils;
import com.android.silin.utils.PreferenceUtil;
import com.android.silin.utils.VersionUpdateUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.silinkeji.dongya.R;

import org.xutils.view.annotation.ViewInject;

/**
 * 系统设置
 */

@NBSInstrumented
public class SystemSetActivity extends BaseActivity {
    /**
     * Log tag, also used inside the logout request callbacks.
     */
    public static String tag = SystemSetActivity.class.getSimpleName();

    @ViewInject(R.id.tv_main_back)
    private TextView tv_main_back;
    @ViewInject(R.id.tv_main_title)
    private TextView tv_main_title;

    @ViewInject(R.id.rel_userAggrement)
    private RelativeLayout rel_userAggrement;

    @ViewInject(R.id.rel_versionNameId)
    private RelativeLayout rel_versionNameId;
    @ViewInject(R.id.tc_versionName)
    private TextView tc_versionName;
    @ViewInject(R.id.rel_privacyPolicy)
    private RelativeLayout rel_privacyPolicy;
    @ViewInject(R.id.rel_aboutUs)
    private RelativeLayout rel_aboutUs;
    @ViewInject(R.id.rel_loginOut)
    private RelativeLayout rel_loginOut;
    /**
     * Set in initData. If the package lookup fails it stays null and is passed to the update check
     * as null.
     */
    private String versionName;

    @Override
    public int initLayoutView() {
        return R.layout.activity_system_set;
    }

    @Override
    public void initViewListener() {
        tv_main_back.setOnClickListener(this);
        rel_userAggrement.setOnClickListener(this);
        rel_versionNameId.setOnClickListener(this);
        rel_privacyPolicy.setOnClickListener(this);
        rel_aboutUs.setOnClickListener(this);
        rel_loginOut.setOnClickListener(this);
    }

    @Override
    public void initData() {
        tv_main_title.setText("系统设置");
        PackageManager manager;
        PackageInfo info = null;
        manager = this.getPackageManager();
        try {
            // Looking up the app's own package with flags 0 is enough to get versionName; a
            // NameNotFoundException is ignored and the version label keeps its layout text.
            info = manager.getPackageInfo(this.getPackageName(), 0);
            versionName = info.versionName;
            tc_versionName.setText("当前版本 " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }
        VersionUpdateUtils vUtils = new VersionUpdateUtils(this);
        // The check on open passes the same true flag as a manual tap on the version row.
        vUtils.checkAppVersion(versionName, true);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v,this);
        switch (v.getId()) {
            case R.id.tv_main_back:
                finish();
                break;
            case R.id.rel_versionNameId:
                VersionUpdateUtils vUtils = new VersionUpdateUtils(this);
                vUtils.checkAppVersion(versionName, true);
                break;
            case R.id.rel_userAggrement:
                TextActivity.startActivity(this, TextActivity.TYPE_PROTOCOL);
                break;

            case R.id.rel_privacyPolicy:
                TextActivity.startActivity(this, TextActivity.TYPE_PRIVATE);
                break;
            case R.id.rel_aboutUs:
                Intent intent = new Intent(
                        this, AboutUsActivity.class);
                startActivity(intent);
                break;
            case R.id.rel_loginOut:
                exitSystem();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }


    /**
     * 退出系统
     */
    public void exitSystem(){
        DialogBuildUtils builder = new DialogBuildUtils(this, DialogBuildUtils.DialogStyle.HintBtnDialog);
        // Only the confirm button leads to logout; the cancel button is given no handler.
        builder.setTitle("提示").setMessage("您确定要退出当前账户？").setLeftButton("确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v,this);
                logout();
                NBSEventTraceEngine.onClickEventExit();
            }
        }).setRightButton("取消", null).create().show();

    }

    private void logout() {
        // Passes null to MainActivity's user, role and permission refresh hooks before the login
        // screen opens.
        MainActivity.onRefreshUser(null);
        MainActivity.onRefreshRole(null);
        MainActivity.onRefreshPermission(null);
        // The permission reload is attempted only while a community is still set.
        if (Constant.getCommunity() != null) {
            PermissionUtils.loadPermissionNet(null);
        }

        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        // Unbinding is skipped if no push service is returned. The stored bind and device-id flags
        // below are reset either way.
        if (pushService != null) InitALiYunPushUtils.unBindAccount(pushService);
        PreferenceUtil.get().setBoolean("isALiyunBind", false);
        PreferenceUtil.get().setBoolean("isALiyunDeviceIdUp", false);
        PreferenceUtil.get().setBoolean("IsRenZheng", false);
        PreferenceUtil.get().setString("isDesplayCacheTime", "");
        // The login screen is started and this activity finished before the logout request is
        // sent, so the request callbacks arrive after finish() has run.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        exitActivity();
        finish();
        String url = Constant.loginOutUrl;
        CommonHttpRequest.get().requestDataPost(url, null, true, new CommonHttpRequest.RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(tag, "登出成功" + result);
                toast("登出成功");
            }

            @Override
            public void onError(HttpErrorResult result) {
                LogUtils.e(tag, "登出失败" + result);
            }

            @Override
            public void onCancelled(String cex) {

            }

            @Override
            public void onFinished() {

            }
        });
        // The stored token is cleared right after the request is started, not in its callbacks, so
        // it is cleared whether the server call succeeds or fails.
        PreferenceUtil.get().setString("loginToken", null);
    }

    public void exitActivity(){
    }
}
