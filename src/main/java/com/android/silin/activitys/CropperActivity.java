/*
 * Square avatar cropping screen that passes bitmaps through static fields instead of the Intent.
 * Callers use the static startActivity, which clears croppedImage, stores the source in image and
 * starts this activity for a result. initViews shows that image with a fixed 1:1 crop frame.
 * Tapping the right header text stores the crop in croppedImage and returns RESULT_OK, so the
 * caller reads CropperActivity.croppedImage in its result handler. Going back recycles and clears
 * croppedImage instead.
 */
package com.android.silin.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.silin.utils.BitmapUtil;
import com.cropper.CropImageView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.silinkeji.dongya.R;

import org.xutils.view.annotation.ViewInject;

@NBSInstrumented
public class CropperActivity extends BaseActivity {

    @ViewInject(R.id.tv_main_back)
    private TextView tv_head_back;

    @ViewInject(R.id.tv_rightId)
    private TextView tv_head_function;

    @ViewInject(R.id.tv_main_title)
    private TextView tv_head_title;

    private CropImageView cropImageView;
    /**
     * Source bitmap handed over by startActivity; it is static so initViews can reach it without
     * putting it in an Intent.
     */
    private static Bitmap image;
    /**
     * Result slot the caller reads after RESULT_OK; it is null after startActivity and after a
     * back press.
     */
    public static Bitmap croppedImage;

    @Override
    public int initLayoutView() {
        return R.layout.activity_crop;
    }

    @Override
    public void initData() {
        initViews();
    }

    @Override
    public void initViewListener() {
        tv_head_back.setOnClickListener(this);
        tv_head_function.setOnClickListener(this);
    }

    public void initViews() {
        tv_head_back.setVisibility(View.VISIBLE);
        tv_head_function.setVisibility(View.VISIBLE);
        tv_head_title.setText("头像剪裁");
        tv_head_function.setText("完成");
        cropImageView =  (CropImageView) findViewById(R.id.CropImageView);
        cropImageView.setImageBitmap(image);
        // A 1:1 ratio with the fixed flag keeps the crop frame square while the user resizes it.
        cropImageView.setAspectRatio(1, 1);
        cropImageView.setFixedAspectRatio(true);
    }

    /**
     * Walks the view tree depth first. EditText and Button are TextView subclasses, so the cast
     * holds for all three; any other ViewGroup is recursed into.
     */
    public void setFont(ViewGroup group, Typeface font) {
        int count = group.getChildCount();
        View v;
        for (int i = 0; i < count; i++) {
            v = group.getChildAt(i);
            if (v instanceof TextView || v instanceof EditText || v instanceof Button) {
                ((TextView) v).setTypeface(font);
            } else if (v instanceof ViewGroup) {
                setFont((ViewGroup) v, font);
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.tv_main_back:
                // Routed through onBackPressed so the header back runs the same cleanup as the
                // system back key.
                onBackPressed();
                break;
            case R.id.tv_rightId:
                croppedImage = cropImageView.getCroppedImage();
                // No Intent data is attached; the result travels only in croppedImage.
                setResult(Activity.RESULT_OK);
                finish();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    public static void startActivity(Activity activity, int requestCode, Bitmap bitmap) {
        // Clearing first means a cancelled crop never leaves a previous result for the caller to
        // read.
        croppedImage = null;
        image = bitmap;
        Intent intent = new Intent(activity, CropperActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onBackPressed() {
        // Recycles any stored crop before the activity closes without a result.
        BitmapUtil.recycled(croppedImage);
        croppedImage = null;
        super.onBackPressed();
    }
}
