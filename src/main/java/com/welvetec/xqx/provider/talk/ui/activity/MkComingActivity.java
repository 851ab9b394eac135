package com.welvetec.xqx.provider.talk.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welvetec.xqx.provider.talk.delegate.TalkDelegate;
import com.welvetec.xqx.sdk.common.R;

/**
 * Incoming-call screen that TalkDelegate starts with extras "call_id" and "call_info".
 */
public class MkComingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mk_coming);
        final int callId = getIntent().getIntExtra("call_id", 0);
        ((TextView) findViewById(R.id.call_info)).setText(getIntent().getStringExtra("call_info"));
        findViewById(R.id.hang_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0: ended by the user
                TalkDelegate.getInstance().terminateCall(callId, 0, "", false);
                finish();
            }
        });
    }
}
