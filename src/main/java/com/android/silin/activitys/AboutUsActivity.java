package com.android.silin.activitys;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.silin.Constant;
import com.android.silin.utils.DialogBuildUtils;
import com.android.silin.utils.MainUtil;
import com.android.silin.utils.TdcUtil;
import com.android.silin.utils.VersionUpdateUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.silinkeji.dongya.R;

import org.xutils.view.annotation.ViewInject;

@NBSInstrumented
public class AboutUsActivity extends BaseActivity {

    @ViewInject(R.id.tv_main_back)
    private TextView tv_main_back;

    @ViewInject(R.id.direction)
    private TextView direction;

    @ViewInject(R.id.tel)
    private TextView tel;

    /**
     * Built lazily by showTelView and reused afterwards; it stays null until the first tap on the
     * tel row.
     */
    private Dialog dialog;

    /**
     * Number placed in the dial intent; initViews picks it from string resources based on the
     * running app id.
     */
    private String telNumber;

    @Override
    public int initLayoutView() {
        return R.layout.about_us;
    }

    @Override
    public void initData() {
        initViews();
    }

    public void initViews() {
        telNumber = MainUtil.getString(R.string.about_us_tel_number_silin);
        // When Constant.app_id equals the dongya app id resource, the silin number is replaced by
        // the 96139 one; otherwise the silin number stays.
        if (Constant.app_id.equals(MainUtil.getString(R.string.app_id_dongya))) {
            telNumber = MainUtil.getString(R.string.about_us_tel_number_96139);
        }
        ((TextView) findViewById(R.id.tv_main_title)).setText(MainUtil.getString(R.string.about_us));
        ((TextView) findViewById(R.id.tv_copyright)).setText(MainUtil.getString(R.string.about_us_copyright_silin));
        ((TextView) findViewById(R.id.version)).setText("V " + VersionUpdateUtils.getVersionName());
        DisplayMetrics display = getResources().getDisplayMetrics();
        // The QR image is sized from the full screen width in pixels, e.g. 1080 on a
        // 1080-pixel-wide display. The bitmap is kept in bm so onDestroy can recycle it.
        bm = TdcUtil.createQRImage(Constant.downLoadAppQrCodeUrl, display.widthPixels);
        ((ImageView) findViewById(R.id.tdc)).setImageBitmap(bm);
        findViewById(R.id.direction).setOnClickListener(this);
        findViewById(R.id.tel).setOnClickListener(this);
    }

    @Override
    public void initViewListener() {
        direction.setOnClickListener(this);
        tv_main_back.setOnClickListener(this);
        tel.setOnClickListener(this);
    }

    /**
     * Holds the QR bitmap between initViews and onDestroy; it is set to null once recycled.
     */
    private Bitmap bm;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a dialog that is still showing from outliving its activity window.
        if (dialog != null) {
            dialog.dismiss();
        }
        // The isRecycled check stops a second recycle of the same bitmap. Clearing the field drops
        // the last reference held here.
        if (bm != null && !bm.isRecycled()) {
            bm.recycle();
            bm = null;
        }
    }

    @Override
    public void onClick(View v) {
        // The NBS enter and exit calls bracket the switch; exit is reached on every path because
        // no case returns early.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.direction:
                startActivity(new Intent(this,DirectionActivity.class));
                break;
            case R.id.tel:
                showTelView();
                break;
            case R.id.tv_main_back:
                finish();
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private void showTelView() {
        // Only the first call builds the dialog; later calls just show the same instance again.
        if (dialog == null) {
            DialogBuildUtils buildUtils = new DialogBuildUtils(this, DialogBuildUtils.DialogStyle.HintBtnDialog)
                    .setTitle("提示")
                    .setMessage("是否拨打客服电话？")
                    .setLeftButton("拨打", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            // The dialog field is read at click time, after create() below has
                            // already assigned it.
                            dialog.dismiss();
                            // checkCallingOrSelfPermission is evaluated on each tap, so a
                            // CALL_PHONE grant made after the dialog was built still switches the
                            // intent to ACTION_CALL.
                            Intent intent = new Intent();
                            // 没有拨打电话的权限时打开拨号界面
                            intent.setAction(checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
                                    ? Intent.ACTION_CALL : Intent.ACTION_DIAL);
                            intent.setData(Uri.parse(telNumber));//拨打的号码
                            //开始打电话功能
                            startActivity(intent);
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    }, false)
                    .setRightButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            dialog.dismiss();
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    }, false);
            dialog = buildUtils.create();
            dialog.setCanceledOnTouchOutside(false);
            // With both flags off, the back key and taps outside cannot close the dialog; only its
            // two buttons dismiss it.
            dialog.setCancelable(false);
        }
        dialog.show();
    }
}
