// Stand-in for the NetworkBench (Tingyun) APM agent: its traced WebViewClient, here a plain WebViewClient.
package com.networkbench.agent.impl.instrumentation;

import android.webkit.WebViewClient;

public class NBSWebViewClient extends WebViewClient {
}
