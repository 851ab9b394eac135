/*
 * Screen class for a property notice detail: initLayoutView returns 0, initViewListener and
 * initData do nothing, and onClick only calls the trace engine's enter and exit.
 */
package com.android.silin.silin_message;

import android.view.View;

import com.android.silin.activitys.BaseActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 物业通告详情
 */
@NBSInstrumented
public class PropertyNotificationDetailsActivity extends BaseActivity {
    @Override
    public int initLayoutView() {
        return 0;
    }

    @Override
    public void initViewListener() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        NBSEventTraceEngine.onClickEventExit();
    }
}
