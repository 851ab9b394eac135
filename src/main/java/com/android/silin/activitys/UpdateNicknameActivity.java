/*
 * Lets the user change their nickname. The field is prefilled with the stored nickname and capped
 * at 20 characters. The button sends the trimmed name as a JSON PUT to Constant.userNicNameUrl.
 * The progress dialog built in initData is shown before the request and dismissed in the success
 * and error callbacks. On success, the nickname the server returns is written into the stored user
 * through Constant.setUser, and the screen closes.
 */
package com.android.silin.activitys;

import android.app.Dialog;
import android.text.InputFilter;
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
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.silinkeji.dongya.R;

import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

@NBSInstrumented
public class UpdateNicknameActivity extends BaseActivity {
    @ViewInject(R.id.et_alert_nickname)
    private EditText et_alert_nickname;

    @ViewInject(R.id.button)
    private TextView button;

    @ViewInject(R.id.tv_main_back)
    private TextView tv_head_back;
    @ViewInject(R.id.tv_main_title)
    private TextView tv_head_title;

    private Dialog progressDialog;

    @Override
    public int initLayoutView() {
        return R.layout.person_alert_nickname;
    }

    @Override
    public void initData() {
        et_alert_nickname.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        tv_head_back.setVisibility(View.VISIBLE);
        tv_head_title.setText("更改昵称");
        et_alert_nickname.setText(Constant.getNickName());
        // Built once here and reused for every submit.
        progressDialog = new DialogBuildUtils(this,
                DialogBuildUtils.DialogStyle.ProgressDialog)
                .setTitle("提示").setMessage("正在修改").create();
    }

    @Override
    public void initViewListener() {
        tv_head_back.setOnClickListener(this);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.tv_main_back:
                finish();
                break;
            case R.id.button:
                // Trimming comes before both checks, so a name of only spaces counts as empty and
                // " Tom " matches a stored "Tom".
                String nickName = et_alert_nickname.getText().toString().trim();
                if (TextUtils.isEmpty(nickName)) {
                    toast("请输入昵称");
                    // An early return skips the exit call at the end of the method, so each return
                    // makes its own call to keep enter and exit paired.
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }

                // An unchanged name is rejected before any request is made.
                if (nickName.equals(Constant.getNickName())) {
                    toast("请输入新的昵称");
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                // The dialog stays up until onSuccess or onError dismisses it; onCancelled and
                // onFinished leave it alone.
                progressDialog.show();
                updateNickName(nickName);
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private void updateNickName(final String nickName) {
        String url = Constant.userNicNameUrl;
        String body = null;
        try {
            JSONObject json = new JSONObject();
            json.put("nickName", nickName);
            // If building the JSON throws, the exception is swallowed, body stays null, and the
            // PUT is still sent.
            body = NBSJSONObjectInstrumentation.toString(json);
        } catch (Exception e) {

        }
        CommonHttpRequest.get().requestDataPut(url, body, true, new CommonHttpRequest.RequestCallBack() {
            @Override
            public void onSuccess(String resultString) {
                LogUtils.e("UpdateNicknameActivity", "updateNickName-onSuccess->" + resultString);
                progressDialog.dismiss();

                if (resultString != null) {
                    // Only nickName is copied from the parsed reply into the stored user, so the
                    // stored user's other fields keep their values. A null reply or a null parse
                    // falls through to the failure toast, and the screen stays open.
                    TO_User user = JSON.parseObject(resultString, TO_User.class);
                    if (user != null) {
                        TO_User user_now = Constant.getUser();
                        user_now.user.nickName = user.user.nickName;
                        Constant.setUser(user_now);
                        toast("修改成功！");
                        finish();
                        return;
                    }
                }
                toast("修改失败！");
            }

            @Override
            public void onError(HttpErrorResult result) {
                LogUtils.e("UpdateNicknameActivity", "updateNickName--onError-->" + result);
                String msg = "修改失败！";
                // Shows the server's message when an error result exists, otherwise a generic
                // failure text.
                if (result == null) {

                    toast(msg);
                } else {
                    toast(result.getMessage());
                }
                progressDialog.dismiss();
            }

            @Override
            public void onCancelled(String resultString) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

}
