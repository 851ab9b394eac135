/*
 * Lets a user who already has a phone number and a reset code set a new password. initData reads
 * the phone and code from the launching intent. The reset button runs resetPsw, which checks the
 * two entries and sends an MD5 digest of the password together with the code. On success it hands
 * the phone and the plain password back to the login screen and closes. psw1 is a field so the
 * async success callback can reuse the value that was entered when the request was sent.
 */
package com.android.silin.activitys;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.silin.beans.HttpErrorResult;
import com.android.silin.silin_utils.UserAccountUtils;
import com.android.silin.utils.LogUtils;
import com.android.silin.utils.MD5Util;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.silinkeji.dongya.R;

import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

/**
 * 重置密码
 */
@NBSInstrumented
public class ReSetPswActivity extends BaseActivity {
    private String tag = "ReSetPswActivity";
    @ViewInject(R.id.tv_main_back)
    public TextView tv_main_back;
    @ViewInject(R.id.tv_main_title)
    public TextView tv_main_title;

    @ViewInject(R.id.et_psw1Id)
    public EditText et_psw1Id;
    @ViewInject(R.id.et_psw2Id)
    public EditText et_psw2Id;

    @ViewInject(R.id.btn_resetPswId)
    public Button btn_resetPswId;

    /**
     * phone and yzm come from the intent extras "phone" and "yzm" in initData; psw1 is filled by
     * resetPsw.
     */
    private String phone, yzm, psw1;

    @Override
    public int initLayoutView() {
        return R.layout.activity_reset_psw;
    }

    @Override
    public void initViewListener() {
        tv_main_back.setOnClickListener(this);
        btn_resetPswId.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The event-trace enter and exit calls bracket the whole switch, so each click is recorded
        // whichever branch runs.
        NBSEventTraceEngine.onClickEventEnter(v,this);
        switch (v.getId()) {
            case R.id.tv_main_back:
                finish();
                break;
            case R.id.btn_resetPswId:
                resetPsw();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void initData() {
        tv_main_title.setText("重置密码");

        // getStringExtra returns null when an extra is missing, so phone or yzm may be null from
        // here on.
        phone = getIntent().getStringExtra("phone");
        yzm = getIntent().getStringExtra("yzm");
    }

    /**
     * 重置密码
     */
    private void resetPsw() {
        psw1 = et_psw1Id.getText().toString().trim();
        String psw2 = et_psw2Id.getText().toString().trim();
        // The checks run in order and stop at the first failure: empty, shorter than 6 chars,
        // empty confirmation, mismatch. Both entries are trimmed first, so " 12345 " counts as 5
        // chars and is rejected.
        if ("".equals(psw1))
            toast("请输入新密码");
        else if (psw1.length() < 6)
            toast("请输入6位或6位以上密码！");
        else if ("".equals(psw2))
            toast("请再次输入密码");
        else if (!psw1.equals(psw2))
            toast("两次输入的密码不一致");
        else {
            // Only the digest goes into the request body; the plain psw1 is kept for the login
            // screen.
            final String pwd = MD5Util.encode(psw1);
            String body = null;
            try {
                JSONObject json = new JSONObject();
                json.put("password", pwd);
                json.put("resetCode", yzm);
                // If building the JSON throws, body stays null and the request below is still made
                // with it.
                body = NBSJSONObjectInstrumentation.toString(json);
            } catch (Exception e) {

            }
            UserAccountUtils.reSetPassword(phone, body, new UserAccountUtils.ReSetPswCallback() {
                @Override
                public void onSuccess(String result) {
                    LogUtils.e(tag, "--resetPsw--onSuccess--result-->" + result);
                    toast("密码重置成功，请重新登录！");
                    // If a LoginActivity instance is alive, it is filled in directly. Otherwise a
                    // new one is started with the same values as the extras "phone" and "psw".
                    if (LoginActivity.instance != null) {
                        LoginActivity.instance.setPhone(phone, psw1);
                    } else {
                        Intent intent = new Intent(ReSetPswActivity.this, LoginActivity.class);
                        intent.putExtra("phone", phone);
                        intent.putExtra("psw", psw1);
                        startActivity(intent);
                    }

                    finish();
                }

                @Override
                public void onError(HttpErrorResult result) {
                    LogUtils.e(tag, "--resetPsw--onError--result-->" + result);
                    // Prefers the server's message and falls back to a fixed text when the result
                    // or its message is null.
                    if (result != null && result.getMessage() != null)
                        toast(result.getMessage());
                    else
                        toast("重置密码失败");
                }
            });
        }
    }
}
