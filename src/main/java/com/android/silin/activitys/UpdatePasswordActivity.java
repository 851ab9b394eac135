/*
 * Lets the user change their password. Three fields are checked on the button click, then alertPwd
 * sends the MD5-hashed old and new passwords as a JSON PUT. On success it writes the returned
 * token and the new hash into the cached user and the preferences. The progress dialog built in
 * initData is shown before the request and dismissed in both onSuccess and onError, so initData
 * must run before any click. Back and the button share onClick, which wraps its work in trace
 * enter/exit calls.
 */
package com.android.silin.activitys;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.silin.CommonHttpRequest;
import com.android.silin.Constant;
import com.android.silin.beans.HttpErrorResult;
import com.android.silin.beans.TO_User;
import com.android.silin.utils.DialogBuildUtils;
import com.android.silin.utils.LogUtils;
import com.android.silin.utils.MD5Util;
import com.android.silin.utils.PreferenceUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.silinkeji.dongya.R;

import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

/**
 * 修改密码界面
 */
@NBSInstrumented
public class UpdatePasswordActivity extends BaseActivity {

    @ViewInject(R.id.tv_main_back)
    private TextView tv_head_back;

    @ViewInject(R.id.tv_rightId)
    private TextView tv_head_function;

    @ViewInject(R.id.tv_main_title)
    private TextView tv_head_title;
    @ViewInject(R.id.et_person_password)
    private EditText et_person_password;
    @ViewInject(R.id.et_new_password1)
    private EditText et_new_password1;
    @ViewInject(R.id.et_new_password2)
    private EditText et_new_password2;
    @ViewInject(R.id.button)
    private TextView button;

    private Dialog progressDialog;

    @Override
    public int initLayoutView() {
        return R.layout.person_alert_password;
    }

    @Override
    public void initViewListener() {
        tv_head_back.setOnClickListener(this);
        tv_head_function.setOnClickListener(this);
        button.setOnClickListener(this);
    }

    @Override
    public void initData() {
        tv_head_back.setVisibility(View.VISIBLE);
        tv_head_title.setText("修改密码");
        progressDialog = new DialogBuildUtils(this, DialogBuildUtils.DialogStyle.ProgressDialog).setTitle("提示").setMessage("正在修改").create();
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.tv_main_back://返回
                this.finish();
                break;
            case R.id.button://点击按钮
                // Only the two new-password fields are read here; the old-password field is read
                // later, in alertPwd.
                String newpwd1 = et_new_password1.getText().toString();
                String newpwd2 = et_new_password2.getText().toString();
                if (TextUtils.isEmpty(newpwd1)) {
                    toast("请输入密码！");
                    // Each early return must call onClickEventExit itself, because it skips the
                    // shared exit call at the end of the method.
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                if (TextUtils.isEmpty(newpwd2)) {
                    toast("请输入密码确认！");
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                // Length is checked on newpwd1 only. The next check demands equality, so newpwd2
                // is held to the same length: "12345" stops here, while "123456" typed twice goes
                // on to the request.
                if (newpwd1.length() < 6) {
                    toast("请输入6位或6位以上密码！");
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                if (!newpwd1.equals(newpwd2)) {
                    toast("两次密码输入不一致！");
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                // The dialog is shown before the request starts, and only the callbacks below
                // dismiss it.
                progressDialog.show();
                alertPwd();//修改密码
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }


    /**
     * 修改密码
     */
    public void alertPwd() {
        // Both passwords are hashed before sending. new_pwd is final so the callback can store
        // this same hash in the cached user.
        final String old_pwd = MD5Util.encode(et_person_password.getText().toString());
        final String new_pwd = MD5Util.encode(et_new_password1.getText().toString());
        String url = Constant.updatePswUrl;
        JSONObject jsonObj = null;
        String jsonparam = null;
        try {
            jsonObj = new JSONObject();
            // The server receives the new hash under "password" and the old hash under
            // "oldPassword".
            jsonObj.put("password", new_pwd);
            jsonObj.put("oldPassword", old_pwd);
            jsonparam = NBSJSONObjectInstrumentation.toString(jsonObj);
        } catch (Exception e) {

        }
        // The result arrives through the callback. Success and error both dismiss the dialog,
        // while onCancelled and onFinished do nothing.
        CommonHttpRequest.get().requestDataPut(url, jsonparam, true, new CommonHttpRequest.RequestCallBack() {
            @Override
            public void onSuccess(String resultString) {
                LogUtils.e("UpdatePasswordActivity", "修改密码--onSuccess-->" + resultString);
                progressDialog.dismiss();
                if (null != resultString) {
                    // The parsed response supplies only the new token. The stored password becomes
                    // the hash computed locally above.
                    TO_User user = JSON.parseObject(resultString, TO_User.class);
                    if (user != null) {
                        TO_User user_now = Constant.getUser();
                        user_now.user.pwd = new_pwd;
                        user_now.user.token = user.user.token;
                        // The token is kept in two places, the in-memory user via Constant.setUser
                        // and the "loginToken" preference, so both hold the new value after the
                        // change.
                        Constant.setUser(user_now);
                        PreferenceUtil.get().setString("loginToken", user.user.token);
                        toast("修改密码成功！");
                        // The screen closes only on a parsed success; the failure branches leave
                        // the user here to try again.
                        finish();
                    } else {
                        toast("修改密码失败！");
                    }
                } else {
                    toast("修改密码失败！");
                }
            }

            @Override
            public void onCancelled(String resultString) {
            }

            @Override
            public void onError(HttpErrorResult result) {
                LogUtils.e("UpdatePasswordActivity", "修改密码--onError-->" + result);
                // A missing message is replaced with a default so the toast always has text.
                if (result.getMessage() == null) {
                    result.setMessage("修改失败！");
                }
                toast(result.getMessage());
                progressDialog.dismiss();
            }

            @Override
            public void onFinished() {
            }
        });

    }


}
