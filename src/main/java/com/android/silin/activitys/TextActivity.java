/*
 * Shows either the user agreement or the privacy policy, chosen by the "type" extra that
 * startActivity sets. initData reads the type, defaulting to the agreement, and initViews picks
 * the text. initViews switches to the other string set when MainUtil.isDongYa returns true. It
 * then wraps the text in a Spannable, where setBigSize enlarges and bolds each listed heading
 * before the result is shown.
 */
package com.android.silin.activitys;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.android.silin.utils.MainUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.silinkeji.dongya.R;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;

/**
 * 文本浏览
 */

@NBSInstrumented
public class TextActivity extends BaseActivity {
    @ViewInject(R.id.tv_main_back)
    private TextView tv_main_back;
    @ViewInject(R.id.tv_main_title)
    private TextView tv_main_title;

    @ViewInject(R.id.protol_text)
    private TextView protol_text;
    /**
     * Values for the "type" extra; any value other than TYPE_PRIVATE shows the agreement.
     */
    public static final int TYPE_PROTOCOL = 1;
    public static final int TYPE_PRIVATE = 2;
    private int requetType;

    @Override
    public int initLayoutView() {
        return R.layout.text_act;
    }

    @Override
    public void initData() {
        // A missing extra falls back to TYPE_PROTOCOL.
        requetType = getIntent().getIntExtra("type", TYPE_PROTOCOL);
        initViews();
    }

    private void initViews() {
        if (requetType == TYPE_PRIVATE) {
            tv_main_title.setText(MainUtil.getString(R.string.privacy_policy));
                String privates = MainUtil.getString(R.string.private_text_silin);
            if(MainUtil.isDongYa())
                privates = MainUtil.getString(R.string.private_text_dongya);

            Spannable wordtoSpan = new SpannableString(privates);
            ArrayList<String> list = new ArrayList<>();
            list.add(MainUtil.getString(R.string.user_privacy));
            setBigSize(wordtoSpan,list,privates);
            protol_text.setText(wordtoSpan);
        } else {
            tv_main_title.setText(MainUtil.getString(R.string.user_agreement));
            String protocol = getString(R.string.protocol_silin);
            String appName = MainUtil.getString(R.string.app_name_silin);

            if(MainUtil.isDongYa()){
                protocol = MainUtil.getString(R.string.protocol_dongya);
                appName =MainUtil.getString(R.string.name_96139);
            }
            protol_text.setText(Html.fromHtml(protocol));
            Spannable wordtoSpan = new SpannableString(protocol);
            ArrayList<String> list = new ArrayList<>();
            list.add("1、协议的接受");
            list.add("2、协议的变更和修改");
            list.add("3、服务说明");
            list.add("4、用户行为");
            list.add("5、使用规则");
            list.add("6、用户隐私权");
            // Headings 7 and 10 embed appName, so they match only if the chosen protocol text uses
            // the same name.
            list.add("7、用户在《"+appName+"》上发布的内容");
            list.add("8、关于第三方链接");
            list.add("9、风险承担");
            list.add("10、《"+appName+"》的知识产权及其他权利");
            list.add("11、免责声明");
            list.add("12、法律责任");
            list.add("13、第三方责任");
            list.add("14、服务的终止");
            list.add("15、不可抗力");
            list.add("16、法律的适用和管辖");
            list.add("17、其他");
            // The spans are built over the raw protocol string, and this setText replaces the
            // Html.fromHtml text set above.
            setBigSize(wordtoSpan,list,protocol);
            protol_text.setText(wordtoSpan);
        }
    }

    @Override
    public void initViewListener() {
        tv_main_back.setOnClickListener(this);
    }

    /**
     * For each heading, finds its first occurrence in orign and applies 1.2x size and bold over
     * its length. For example, a 7-char heading at index 40 styles chars 40 to 47. Only the first
     * occurrence is styled. orign must be the same text wordtoSpan was built from, or the offsets
     * miss.
     */
    private void setBigSize(Spannable wordtoSpan,ArrayList<String> list,String orign){
        for(String string:list){
            int start = orign.indexOf(string);
            wordtoSpan.setSpan(new RelativeSizeSpan(1.2f), start, start+string.length(), 0);
            wordtoSpan.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, start+string.length(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v,this);
        switch (v.getId()) {
            case R.id.tv_main_back:
                finish();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * 跳转协议界面
     *
     * @param context
     */

    public static void startActivity(Activity context, int type) {
        // The type travels in the "type" extra, which initData reads back with TYPE_PROTOCOL as
        // its default.
        Intent i = new Intent(context, TextActivity.class);
        i.putExtra("type", type);
        context.startActivity(i);
    }

}
