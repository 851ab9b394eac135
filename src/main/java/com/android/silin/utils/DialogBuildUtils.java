/*
 * Builds a themed Dialog in a fluent style. The constructor inflates one of three layouts chosen
 * by DialogStyle and keeps references to its views. The set methods fill those views and each
 * returns this, and create hands back the Dialog. Button setters and setContentView need
 * HintBtnDialog or ListDialog, the only styles that load those views, and setTitle needs any style
 * but noTitleProgressDialog. If context or style is null the constructor returns early and create
 * returns null.
 */
package com.android.silin.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.silinkeji.dongya.R;

/**
 * 文件描述：Dialog封装
 */
public class DialogBuildUtils {

    /************************************************************
     * 弹窗类型
     ************************************************************/
    public enum DialogStyle {
        ProgressDialog,
        HintBtnDialog,
        ListDialog,
        noTitleProgressDialog,
    }

    private TextView dialog_title;
    private TextView dialog_message;
    private LinearLayout dialog_contain;
    private Button dialog_yes_btn;
    private Button dialog_center_btn;
    private Button dialog_no_btn;

    /**
     * Public, so callers can reach the dialog without create; it stays null when the constructor
     * returned early.
     */
    public Dialog mTargetDialog;  //弹窗

    /************************************************************
     * 【弹窗初始化】
     ************************************************************/
    public DialogBuildUtils(Context context, DialogStyle dialogStyle) {
        if (context == null) {
            return;
        }
        if (dialogStyle == null) {
            return;
        }
        // The same custom dialog theme is applied to every style.
        mTargetDialog = new Dialog(context, R.style.dialog);

        View dialogView = null;
        //①带有按钮的弹窗 ②列表弹窗（列表经 setContentView 放入 dialog_contain）
        if (dialogStyle == DialogStyle.HintBtnDialog || dialogStyle == DialogStyle.ListDialog) {
            // HintBtnDialog and ListDialog share one layout; they differ only in what the caller
            // later puts into dialog_contain.
            dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_view, null);

            dialog_yes_btn = (Button) dialogView.findViewById(R.id.dialog_yes_btn);
            dialog_center_btn = (Button) dialogView.findViewById(R.id.dialog_center_btn);
            dialog_no_btn = (Button) dialogView.findViewById(R.id.dialog_no_btn);

            dialog_contain = (LinearLayout) dialogView.findViewById(R.id.dialog_contain);

            //标题
            dialog_title = (TextView) dialogView.findViewById(R.id.dialog_title);
        }
        //③原生进度条
        else if (dialogStyle == DialogStyle.ProgressDialog) {
            dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);

            //标题
            dialog_title = (TextView) dialogView.findViewById(R.id.dialog_title);
        }
        //④原生进度条
        else if (dialogStyle == DialogStyle.noTitleProgressDialog) {
            dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_progress_notitle, null);
        }

        //对话信息
        dialog_message = (TextView) dialogView.findViewById(R.id.dialog_message);

        // The branches cover all four enum values, so dialogView is set here whenever the
        // constructor gets this far.
        mTargetDialog.setContentView(dialogView);
    }

    /************************************************************
     * 【弹窗set】
     ************************************************************/
    //设置标题
    public DialogBuildUtils setTitle(String title) {
        dialog_title.setText(title);
        return this;
    }

    //设置正文
    public DialogBuildUtils setMessage(String message) {
        dialog_message.setText(message);
        return this;
    }

    //自定义
    public DialogBuildUtils setContentView(View contentView) {
        if (contentView != null) {
            // Replaces any earlier content rather than stacking it; a null view leaves the
            // container as it was.
            dialog_contain.removeAllViews();
            dialog_contain.addView(contentView);
        }

        return this;
    }

    //按钮：交互按钮 (最多允许三个按钮，大于三个，其他都将无效，仅显示定义的前三个)
    public DialogBuildUtils setLeftButton(final String text, final View.OnClickListener clickListener) {
        // Defaults isDismiss to true, so the dialog closes after the listener runs.
        return setLeftButton(text, clickListener, true);
    }

    public DialogBuildUtils setLeftButton(final String text, final View.OnClickListener clickListener, final boolean isDismiss) {
        // The left setter always drives dialog_yes_btn, so calling it again replaces that button's
        // text and listener rather than adding a button.
        dialog_yes_btn.setText(text);
        dialog_yes_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //消息
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                //消失
                if (isDismiss) {
                    mTargetDialog.dismiss();
                }
            }
        });
        // A button is made visible each time a setter is called for it.
        dialog_yes_btn.setVisibility(View.VISIBLE);
        return this;
    }

    public DialogBuildUtils setCenterButton(final String text, final View.OnClickListener clickListener) {
        dialog_center_btn.setText(text);
        dialog_center_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //消息
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                //消失(无论有没有消息都会消失)
                mTargetDialog.dismiss();
            }
        });
        dialog_center_btn.setVisibility(View.VISIBLE);
        return this;
    }

    public DialogBuildUtils setRightButton(final String text, final View.OnClickListener clickListener) {
        return setRightButton(text, clickListener, true);
    }

    public DialogBuildUtils setRightButton(final String text, final View.OnClickListener clickListener, final boolean isDismiss) {
        // The right setter always drives dialog_no_btn, and its two-argument form also dismisses
        // by default.
        dialog_no_btn.setText(text);
        dialog_no_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //消息
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                //消失
                if (isDismiss) {
                    mTargetDialog.dismiss();
                }
            }
        });
        dialog_no_btn.setVisibility(View.VISIBLE);
        return this;
    }

    /************************************************************
     * 【返回dialog】
     ************************************************************/
    public Dialog create() {
        // Returns the same instance on each call, and showing it is left to the caller.
        return mTargetDialog;
    }
}
