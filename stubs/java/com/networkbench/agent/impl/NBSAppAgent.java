// Stand-in for the NetworkBench (APM) agent's NBSAppAgent: monitoring is not rebuilt here, so
// starting the agent and the crash notes do nothing.
package com.networkbench.agent.impl;

import android.content.Context;

public class NBSAppAgent {

    private NBSAppAgent() {
    }

    public static NBSAppAgent setLicenseKey(String key) {
        return new NBSAppAgent();
    }

    public NBSAppAgent withLocationServiceEnabled(boolean enabled) {
        return this;
    }

    public void startInApplication(Context context) {
    }

    public static void setUserCrashMessage(String key, String value) {
    }
}
