/*
 * Shows the registration instructions. The title comes from a string resource, and the body is the
 * product name, chosen by MainUtil.isDongYa, followed by the fixed steps text. The back view is
 * the only click target and finishes the activity.
 */
package com.android.silin.activitys;

import android.view.View;
import android.widget.TextView;

import com.android.silin.utils.MainUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.silinkeji.dongya.R;

import org.xutils.view.annotation.ViewInject;

@NBSInstrumented
public class DirectionActivity extends BaseActivity {

    @ViewInject(R.id.tv_main_back)
    private TextView tv_main_back;

    @ViewInject(R.id.tv_main_title)
    private TextView tv_main_title;

    @ViewInject(R.id.tv_infoTitle)
    private TextView tv_infoTitle;

    @ViewInject(R.id.tv_info)
    private TextView tv_info;

    /**
     * Eight spaces used as a first-line indent for both the heading and the body.
     */
    private final String SPACE = "        ";

    /**
     * Begins mid-sentence; initData prepends SPACE and the product name so the first sentence
     * reads as name plus this text. Each numbered step carries its own eight-space indent after a
     * newline.
     */
    private final String stepStr = "平台有两类注册用户：一是房产持有人，即房主（在物业公司登记的人）；另一种是由房主管理并发起邀请加入的成员（户主的亲属、租户等）；\n" +
            "        1、用户输入手机号，设置登陆密码\n        2、提交短信验证码\n        3、选择住房所在楼号、单元和门牌号\n        4、补全房主在物业预留的手机号\n        5、选择用户身份（房主、家属或租客）\n        6、提交认证后完成注册";


    @Override
    public int initLayoutView() {
        return R.layout.activity_direction;
    }

    @Override
    public void initData() {
        tv_main_title.setText(MainUtil.getString(R.string.use_instructions_name));
        tv_infoTitle.setText(SPACE + MainUtil.getString(R.string.register_step));
        String desc = SPACE;
        // The dongya build shows the 96139 name; every other build shows the silin app name.
        if (MainUtil.isDongYa()) {
            desc += MainUtil.getString(R.string.name_96139);
        } else {
            desc += MainUtil.getString(R.string.app_name_silin);
        }
        desc += stepStr;
        tv_info.setText(desc);
    }

    @Override
    public void initViewListener() {
        tv_main_back.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Only the back view registers this listener here, so every other id falls to the empty
        // default.
        switch (v.getId()) {
            case R.id.tv_main_back:
                finish();
                break;
            default:
                break;

        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
