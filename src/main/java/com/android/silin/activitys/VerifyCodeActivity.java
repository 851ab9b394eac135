/*
 * Second registration step. It shows the phone passed in the intent, runs a 60-second resend
 * countdown, and submits phone, code and password to register. A Timer thread increments mTime
 * each second and posts a message to the handler, which updates the resend button until mTime
 * reaches 60 and then cancels the timer. startTimer runs on entry and again after each successful
 * resend. A successful registration pushes the user to MainActivity's static refresh hooks and
 * opens the community screen.
 */
package com.android.silin.activitys;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.silin.beans.HttpErrorResult;
import com.android.silin.beans.TO_User;
import com.android.silin.silin_user_identity.CommunityActivity;
import com.android.silin.silin_utils.UserAccountUtils;
import com.android.silin.utils.LogUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.silinkeji.dongya.R;

import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ViewInject;

/**
 * 描述：【注册】 - 验证手机号
 */
@NBSInstrumented
public class VerifyCodeActivity extends BaseActivity {
    public static String tag = "VerifyCodeActivity";

    @ViewInject(R.id.tv_main_title)
    private TextView tv_main_title;
    @ViewInject(R.id.tv_phone)
    private TextView tv_phone;
    @ViewInject(R.id.btn_yzmId)
    private Button btn_yzmId;
    @ViewInject(R.id.et_yzmId)
    private EditText et_yzmId;
    @ViewInject(R.id.btn_nextId)
    private Button btn_nextId;
    @ViewInject(R.id.tv_main_back)
    private TextView tv_main_back;

    /**
     * Seconds elapsed in the current countdown. The timer thread writes it and the handler reads
     * it.
     */
    private int mTime = 0;
    private Timer timer;
    private String psw;
    private String phone;
    /**
     * Created with no Looper argument while the activity is constructed, so it handles messages on
     * the main thread, where the button can be changed. While mTime is below 60 the button shows
     * the seconds left, e.g. mTime 15 shows 45. At 60 it becomes clickable again and the timer
     * stops.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mTime < 60) {
                btn_yzmId.setClickable(false);
                btn_yzmId.setText("已发送(" + (60 - mTime) + ")");
                btn_yzmId.setBackgroundResource(R.drawable.labrary_solid_unable_corners);
            } else {
                btn_yzmId.setText("重新发送");
                btn_yzmId.setClickable(true);
                // Cancels the timer held in the field, so no more ticks arrive for this countdown.
                timer.cancel();
                btn_yzmId.setBackgroundResource(R.drawable.labrary_solid_mainpressed_corners);
            }
        }
    };

    @Override
    public int initLayoutView() {
        return R.layout.activity_code;
    }

    @Override
    public void initViewListener() {
        tv_main_back.setOnClickListener(this);
        btn_yzmId.setOnClickListener(this);
        btn_nextId.setOnClickListener(this);
    }

    @Override
    public void initData() {
        tv_main_title.setText("注册（2/4）");
        // phone and psw come from the previous step's intent extras; both the resend call and the
        // register call reuse them.
        phone = getIntent().getStringExtra("phone");
        psw = getIntent().getStringExtra("psw");
        if (phone != null) {
            tv_phone.setText("短信验证码已发送至：" + phone);
        }
        // The countdown starts on entry, matching the text that says a code has already been sent.
        startTimer();
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.tv_main_back:
                finish();
                break;
            //点击发送验证码
            case R.id.btn_yzmId:
                // A resend restarts the countdown only when the server call succeeds. On error the
                // button keeps its current state.
                UserAccountUtils.loadRegistVerifyCode(phone, new UserAccountUtils.VerifyCodeCallback() {
                    @Override
                    public void onSuccess(String resultString) {
                        toast("短信验证码已发送！");
                        startTimer();
                    }

                    @Override
                    public void onError(HttpErrorResult result) {
                        if (result.getMessage() == null) {
                            toast("获取短信验证码失败！");
                        } else {
                            toast(result.getMessage());
                        }
                    }
                });
                break;
            case R.id.btn_nextId:
                String yzm = et_yzmId.getText().toString();
                // Rejects empty and whitespace-only input, but the untrimmed text is what gets
                // sent.
                if (yzm == null || "".equals(yzm) || "".equals(yzm.trim())) {
                    toast("请输入验证码");
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                UserAccountUtils.userRegist(phone, yzm, psw, new UserAccountUtils.RegistCallback() {
                    @Override
                    public void onSuccess(String resultString) {
                        LogUtils.e(tag, "注册--onSuccess--》" + resultString);
                        TO_User user = JSON.parseObject(resultString, TO_User.class);
                        // The password from the intent and a timestamp query on the avatar URL are
                        // set on the parsed user before it is handed on. The timestamp makes each
                        // avatar URL differ from earlier ones.
                        user.user.pwd = psw;
                        user.user.avatar = user.user.avatar + "?time=" + System.currentTimeMillis();
                        // Role and permission are refreshed with null before the new user is
                        // passed to MainActivity.
                        MainActivity.onRefreshRole(null);//更新角色
                        MainActivity.onRefreshPermission(null);//更新权限
                        MainActivity.onRefreshUser(user);                       //更新用户信息
                        toast("注册成功，请选择您的社区！");
                        // The login screen, if still open, is closed too, so neither registration
                        // screen nor login remains behind the community screen.
                        if (LoginActivity.instance != null) {
                            LoginActivity.instance.finish();
                        }
                        Intent intent = new Intent(VerifyCodeActivity.this, CommunityActivity.class);
                        intent.putExtra("type", 1);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onError(HttpErrorResult result) {
                        LogUtils.e(tag, "注册--onError--》" + result);
                        if (result.getMessage() == null) {
                            toast("注册失败！");
                        } else {
                            toast(result.getMessage());
                        }
                    }
                });
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * 启动定时器，控制按键发送时间间隔
     */
    private void startTimer() {
        // Resetting mTime to 0 starts a full 60-second count. Any earlier timer is cancelled so
        // only one task ticks at a time.
        mTime = 0;
        TimerTask task = new TimerTask() {
            public void run() {
                Message message = new Message();
                mTime++;
                message.what = mTime;
                handler.sendMessage(message);
            }
        };
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // The first tick comes after 1 ms, then one every 1000 ms. Each tick sets message.what to
        // the new count, though the handler reads mTime directly.
        timer.schedule(task, 1, 1000);
        // Disables the button at once, before the first tick reaches the handler.
        btn_yzmId.setClickable(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticks so nothing is posted after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
    }
}
