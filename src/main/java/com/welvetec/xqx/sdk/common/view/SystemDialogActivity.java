/*
 * Shows the text of the msg extra in a scrollable dialog-style screen that closes on its confirm
 * button. When another intent reaches this running instance, its message is stacked above the
 * earlier ones.
 */
package com.welvetec.xqx.sdk.common.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.welvetec.xqx.sdk.common.R;
import com.welvetec.xqx.sdk.common.util.LogUtils;

public class SystemDialogActivity extends Activity {
    String message;
    TextView contentView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_dialog);

        message = getIntent().getStringExtra("msg");
        contentView = (TextView) findViewById(R.id.alert_dialog_content);
        // ScrollingMovementMethod lets long text scroll inside the TextView.
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        contentView.setText(message);
        findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.error("调用弹窗界面");
        // Newest first: text A followed by a new B shows B, a line break, then A. A missing extra
        // is joined in as the text null.
        message = intent.getStringExtra("msg")+"\n"+message;
        contentView.setText(message);
    }
}
