/*
 * Shows a web page in a WebView that is built in code and added to a container. An optional force
 * mode hides the back button and blocks the back key. initData reads url, pageFrom and force from
 * the intent, appends the session token for most pages, and marks matching entries in the stored
 * URL history as opened. initWebView enables JavaScript and storage, turns off caching and adds a
 * bridge whose one method closes the activity. Its clients cancel loads on SSL errors, hide the
 * progress overlay at 100% and copy the page title into the header. onDestroy tears the WebView
 * down before the activity.
 */
package com.android.silin.activitys;

import android.content.pm.ApplicationInfo;
import android.net.http.SslError;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.silin.Constant;
import com.android.silin.beans.PassthroughMessage;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;
import com.silinkeji.dongya.R;

import java.util.List;

/**
 * webview指定浏览器
 */
@NBSInstrumented
public class WebViewActivity extends BaseActivity {

    private WebView webview;
    private RelativeLayout progressId;
    private TextView tv_main_title;
    private LinearLayout lin_viewContanerId;
    /**
     * Holds the "force" extra. When it equals "yes", the back button is hidden and the back key is
     * ignored, so the page can close itself through the bridge.
     */
    private String force;

    @Override
    public int initLayoutView() {
        return R.layout.activity_webview_touchuan;
    }

    @Override
    public void initViewListener() {

    }

    @Override
    public void initData() {
        force = getIntent().getStringExtra("force");
        String url = getIntent().getStringExtra("url");
        String pageFrom = getIntent().getStringExtra("pageFrom");
        ImageView tv_main_back = (ImageView) findViewById(R.id.tv_main_back);
        if ("yes".equals(force)) {
            tv_main_back.setVisibility(View.GONE);
        } else {
            tv_main_back.setVisibility(View.VISIBLE);
            tv_main_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    finish();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
        tv_main_title = (TextView) findViewById(R.id.tv_main_title);
        progressId = (RelativeLayout) findViewById(R.id.progressId);
        lin_viewContanerId = (LinearLayout) findViewById(R.id.lin_viewContanerId);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The WebView is built with the application context and is added to the container only
        // after initWebView has configured it.
        webview = new WebView(getApplicationContext());
        webview.setLayoutParams(params);
        initWebView();
        lin_viewContanerId.addView(webview);
        // Pages from the two named sources load the raw url. All others get "&token=" plus the
        // token, where the "&" joins an existing query, so page?id=5 becomes
        // page?id=5&token=<token>.
        if (pageFrom != null && ("物业通告".equals(pageFrom) || "广告".equals(pageFrom))) {
            webview.loadUrl(url);
        } else {
            webview.loadUrl(url + "&token=" + Constant.getToken());
        }
        Log.e("WebViewActivity", "-----------------Url---->" + url);
        // Each history entry whose url equals the raw intent url, not the token-appended one, is
        // flagged as opened. The list is then saved back through Constant.setUrlHistory.
        List<PassthroughMessage> urlHistory = Constant.touchuanUrlHistory;
        if (urlHistory != null) {
            for (PassthroughMessage item : urlHistory) {
                if (item.getUrl().equals(url)) {
                    item.setUrlOppened(true);
                    Log.e("WebViewActivity", "-----WebViewActivity--历史记录中--已被打开的url--------->" + item.getUrl());
                }
            }
            Constant.setUrlHistory(urlHistory);
        }
    }

    /**
     * 初始化webview
     */
    private void initWebView() {
        WebSettings webSettings = webview.getSettings();
        //设置js可用
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setUseWideViewPort(true);
        // LOAD_NO_CACHE together with clearCache(true) makes each open fetch fresh content.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
        webview.clearCache(true);
        webview.destroyDrawingCache();

        //注册一个对象，JS可以通过这个对象和java进行互相调用
        webview.addJavascriptInterface(new SiLinBridge(), "SiLinBridge");

        /**
         * 如果Android API是19或更高，则在可调试的版本中启用Java Script调试。
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Web content debugging follows the app's FLAG_DEBUGGABLE bit, so it is on only in
            // debuggable builds.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        //设置Web视图
        webview.setWebViewClient(new NBSWebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                //证书错误时取消加载
                handler.cancel();
            }
        });
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Logs progress times 1000 under the tag "TaskActivity". The overlay is hidden
                // once progress reaches 100, and this class never shows it again.
                Log.e("TaskActivity", "---newProgress--" + newProgress * 1000);
                if (newProgress == 100) {
                    progressId.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The header title follows each loaded page's title.
                tv_main_title.setText(title);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Nothing here responds to clicks; only the trace calls run.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * 注意：重写destroy()
     */
    @Override
    protected void onDestroy() {
        if (webview != null) {
            // Loads about:blank, then removes, clears and destroys the view, all before
            // super.onDestroy. webview is set to null so this cleanup runs once.
            webview.loadUrl("about:blank");
            lin_viewContanerId.removeView(webview);
            webview.clearHistory();
            webview.destroy();
            webview = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In force mode Back skips the base handling, so the key does not close the page.
        if (keyCode == KeyEvent.KEYCODE_BACK && "yes".equals(force)) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    // JS调用java方法内部类
    class SiLinBridge {

        /**
         * Page scripts reach this object under the name "SiLinBridge". Calling dismissViewAction
         * closes the activity, which is the way out in force mode.
         */
        @JavascriptInterface
        public void dismissViewAction() {
            WebViewActivity.this.finish();
        }
    }

}
