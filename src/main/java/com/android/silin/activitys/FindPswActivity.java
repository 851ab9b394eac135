/*
 * Password-recovery screen: it takes a phone number, prefilled from the stored "tel_last"
 * preference, and an SMS code. It asks UserAccountUtils to send a code, then to check the phone
 * and code pair. A valid pair opens ReSetPswActivity with both values. After each code is sent, a
 * Timer thread bumps mTime every second and posts to the Handler, which runs the resend button's
 * 60-second countdown. The timer is cancelled on restart, when the count reaches 60, and in
 * onDestroy.
 */
package com.android.silin.activitys;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.silin.beans.HttpErrorResult;
import com.android.silin.silin_utils.UserAccountUtils;
import com.android.silin.utils.LogUtils;
import com.android.silin.utils.PreferenceUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.silinkeji.dongya.R;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

/**
 * <p>标题：找回密码</p>
 */
@NBSInstrumented
public class FindPswActivity extends BaseActivity {

    @ViewInject(R.id.tv_main_back)
    public TextView tv_main_back;
    @ViewInject(R.id.tv_main_title)
    public TextView tv_main_title;
    @ViewInject(R.id.et_phoneId)
    public EditText et_phoneId;
    @ViewInject(R.id.et_yzmId)
    public EditText et_yzmId;
    @ViewInject(R.id.btn_yzmId)
    public Button btn_yzmId;
    @ViewInject(R.id.submitId)
    public Button submitId;

    private String logTag = FindPswActivity.class.getSimpleName();

    @Override
    public int initLayoutView() {
        return R.layout.activity_find_psw;
    }

    @Override
    public void initViewListener() {
        tv_main_back.setOnClickListener(this);
        btn_yzmId.setOnClickListener(this);
        submitId.setOnClickListener(this);
    }

    @Override
    public void initData() {
        tv_main_title.setText("密码找回");
        // An empty default leaves the phone field blank and focus where the layout puts it; a
        // stored number moves focus straight to the code field.
        String tel_last = PreferenceUtil.get().getString("tel_last", "");
        if (!TextUtils.isEmpty(tel_last)) {
            et_phoneId.setText(tel_last);
            et_yzmId.requestFocus();
        }
    }


    @Override
    public void onClick(View view) {
        // Every early return below calls onClickEventExit first, so each path out of onClick pairs
        // this enter call with exactly one exit call.
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.tv_main_back:
                finish();
                break;
            case R.id.btn_yzmId:
                String phone = et_phoneId.getText().toString().trim();
                if ("".equals(phone)) {
                    toast("请输入手机号");
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                getYzm(phone);
                break;
            case R.id.submitId:
                String tel = et_phoneId.getText().toString().trim();
                String yzm = et_yzmId.getText().toString().trim();
                if ("".equals(tel)) {
                    toast("请输入手机号");
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                if ("".equals(yzm)) {
                    toast("请输入验证码");
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                findPsw(tel, yzm);
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * 获取短信验证码
     *
     * @param phone phone
     */
    private void getYzm(String phone) {
        // The countdown starts only in onSuccess; on error the button keeps its clickable state,
        // so the user can retry at once.
        UserAccountUtils.loadFindPswVerifyCode(phone, new UserAccountUtils.VerifyCodeCallback() {
            @Override
            public void onSuccess(String resultString) {
                LogUtils.e(logTag, logTag + "getYzm--onSuccess--resultString-->" + resultString);
                startTimer();
                toast("短信验证码已发送！");
            }

            @Override
            public void onError(HttpErrorResult result) {
                LogUtils.e(logTag, logTag + "getYzm--onError--resultString-->" + result);
                if (result != null && result.getMessage() != null) {
                    toast(result.getMessage());
                }
            }
        });
    }

    /**
     * Seconds elapsed since the last startTimer call; the timer thread increments it and the
     * Handler reads it, ignoring msg.what.
     */
    private int mTime = 0;
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch the button. Trace: mTime 1 shows "重新发送(59)", mTime 59 shows "(1)", and mTime
     * 60 re-enables the button and cancels the timer.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mTime < 60) {
                btn_yzmId.setClickable(false);
                btn_yzmId.setText("重新发送(" + (60 - mTime) + ")");
                btn_yzmId.setBackgroundResource(R.drawable.labrary_solid_unable_corners);
            } else {
                btn_yzmId.setText("重新发送");
                btn_yzmId.setClickable(true);
                timer.cancel();
                btn_yzmId.setBackgroundResource(R.drawable.labrary_solid_mainpressed_corners);
            }
        }
    };
    private Timer timer;

    private void startTimer() {
        // Resetting gives a repeat send the full 60 seconds again instead of resuming the old
        // count.
        mTime = 0;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                mTime++;
                message.what = mTime;
                handler.sendMessage(message);
            }
        };
        // Cancelling the previous timer stops two tasks from incrementing mTime together, which
        // would halve the countdown.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // The first tick comes after 1 ms, then every 1000 ms, so the label reaches 59 almost
        // immediately.
        timer.schedule(task, 1, 1000);
        // Disables the button right away, before the first Handler message arrives.
        btn_yzmId.setClickable(false);
    }

    /**
     * 密码找回
     */
    private void findPsw(final String phone, final String yzm) {
        UserAccountUtils.findPassword(phone, yzm, new UserAccountUtils.FindPswCallback() {
            @Override
            public void onSuccess(String resultString) {
                LogUtils.e(logTag, logTag + "findPsw--onSuccess--resultString-->" + resultString);
                // A null body is ignored silently. A body without a boolean "valid" throws
                // JSONException, which is only printed, with no toast.
                if (resultString != null) {
                    try {
                        JSONObject object = NBSJSONObjectInstrumentation.init(resultString);
                        boolean valid = object.getBoolean("valid");
                        if (!valid) {
                            toast("验证码错误或已过期！");
                        } else {
                            // Both phone and code go to the reset screen so it can submit them
                            // together. finish() drops this screen from the back stack.
                            Intent intent = new Intent(FindPswActivity.this, ReSetPswActivity.class);
                            intent.putExtra("phone", phone);
                            intent.putExtra("yzm", yzm);
                            startActivity(intent);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(HttpErrorResult result) {
                if (result != null && result.getMessage() != null) {
                    toast(result.getMessage());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Timer is null if no code was ever sent. Cancelling stops the background thread from
        // posting to the Handler after the activity is gone.
        if (timer != null){
            timer.cancel();
        }
    }
}
