/*
 * Hosts a WebView for the page named by the "url" extra and takes a room choice back from that
 * page through a JavaScript bridge. initData builds the WebView on the application context,
 * configures it in initWebView, and adds it to the container. For URLs under Constant.qrBaseUrl,
 * it appends the login token before loading. On each page start, the WebViewClient sets
 * bindRoomPageLoaded by comparing scheme, host and port with qrBaseUrl. The bridge's
 * refreshUserRole acts only while that flag is true, storing house and community ids in
 * CommunityUtils and finishing. onDestroy detaches and destroys the WebView.
 */
package com.android.silin.activitys;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.Log;
import android.view.View;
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
import com.android.silin.silin_utils.CommunityUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;
import com.silinkeji.dongya.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

@NBSInstrumented
public class BindRoomWebViewActivity extends BaseActivity {


    @ViewInject(R.id.lin_viewContanerId)
    public LinearLayout lin_viewContanerId;

    @ViewInject(R.id.progressId)
    public RelativeLayout progressId;


    private WebView webview;

    /**
     * Written by onPageStarted on the main thread and read by bridge calls, which WebView runs on
     * its own background thread; volatile makes the latest value visible there.
     */
    private volatile boolean bindRoomPageLoaded;

    private static boolean isBindRoomPage(String url) {
        if (url == null || Constant.qrBaseUrl == null) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri base = Uri.parse(Constant.qrBaseUrl);
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(page.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(page.getHost())
                && base.getPort() == page.getPort();
    }


    @Override
    public int initLayoutView() {
        return R.layout.activity_webview_touchuan;
    }

    @Override
    public void initViewListener() {
    }


    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void initData() {
        Intent intent=getIntent();
        String url=intent.getStringExtra("url");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Created in code rather than inflated, and added to lin_viewContanerId below, so
        // onDestroy removes it from that container itself.
        webview = new WebView(getApplicationContext());
        webview.setLayoutParams(params);
        initWebView();
        lin_viewContanerId.addView(webview);
        TextView tv_main_title = (TextView) findViewById(R.id.tv_main_title);

        // The token is appended only to URLs beginning with qrBaseUrl; other URLs load unchanged,
        // and the title is set only for this case.
        if (url != null && url.startsWith(Constant.qrBaseUrl)) {
            tv_main_title.setText("绑定房间");
            // Splitting on ? gives two or more parts when a query exists. For example, base?room=1
            // gets &token=..., while a bare base gives one part and gets ?token=.... Without a
            // token nothing is appended.
            String [] urlParts = url.split("[?]");
            Log.e("BindRoomWebViewActivity", "-----------------key---->"+urlParts.length);
            if ( urlParts.length >= 2 && Constant.getToken() != null ) {
                url += "&token=" + Constant.getToken();
            } else if (Constant.getToken() != null) {

                url += "?token=" + Constant.getToken();
            }

        }


        webview.loadUrl(url);





        ImageView tv_main_back = (ImageView) findViewById(R.id.tv_main_back);
        tv_main_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }


    @Override
    protected void onDestroy() {
        if (webview != null) {
            // Loading about:blank and removing the view before destroy stops the page and detaches
            // it. Nulling the field makes a repeated onDestroy skip this block.
            webview.loadUrl("about:blank");
            lin_viewContanerId.removeView(webview);
            webview.clearHistory();
            webview.destroy();
            webview = null;
        }
        super.onDestroy();
    }

    /**
     * 初始化WebView
     */
    private void initWebView() {
        WebSettings webSetting = webview.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true); // 开启javascript 中的LocalStorage 功能，没有开启的话这个功能用不了。

        webSetting.setAllowFileAccess(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setUseWideViewPort(true);
        // Together with clearCache(true), LOAD_NO_CACHE makes each load go to the network instead
        // of any cached copy.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.clearCache(true);//清空WebView的cache缓存

        webview.destroyDrawingCache();

        // Page scripts reach the bridge under this global name; only methods marked
        // @JavascriptInterface are callable from them.
        webview.addJavascriptInterface(new SiLinJSBridge(), "SiLinJSBridge");


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging follows the app's debuggable flag, so it stays off in
            // non-debuggable builds.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        webview.setWebViewClient(new NBSWebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Re-evaluated at every page start, so navigating to another origin turns
                // refreshUserRole off until a qrBaseUrl page starts again.
                bindRoomPageLoaded = isBindRoomPage(url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel(); // 拒绝无效证书
            }

        });

        webview.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {//注意。newProgress：是0到100的数字。
                Log.e("BindRoomWebViewActivity", "---newProgress--" + newProgress);
                // The progress overlay is hidden at 100 and never shown again by this class.
                if (newProgress == 100) {
                    progressId.setVisibility(View.GONE);
                }
            }
        });

        String userAgent = webSetting.getUserAgentString();
        // Appends " silin" to the default agent string for every request this WebView makes.
        webview.getSettings().setUserAgentString(userAgent + " silin");

        Log.e("BindRoomWebViewActivity", "---userAgent--" + userAgent);
    }


    @NBSInstrumented
    class SiLinJSBridge{
        @JavascriptInterface
        public void goRootViewAction() {
            // Lets the loaded page close this activity.
            finish();

        }

        @JavascriptInterface
        public void refreshUserRole(String result) {

            // Ignored for null input and whenever the current page did not pass isBindRoomPage
            // when it started.
            if (result != null && bindRoomPageLoaded) {
                Log.e("BindRoomWebViewActivity", "---newProgress--" + result);
                try {
                    // Expects JSON with string fields houseGuid and communityGuid. If either is
                    // missing, getString throws JSONException; that is caught and printed, leaving
                    // CommunityUtils untouched and the activity open.
                    JSONObject obj = NBSJSONObjectInstrumentation.init(result);
                    String houseGuid = obj.getString("houseGuid");
                    String communityGuid = obj.getString("communityGuid");
                    if (houseGuid != null) {
                        // The ids and context are assigned before loadCommunityInfoByCommunityGuid
                        // and ChangeHouse are called, then the activity closes.
                        CommunityUtils.communityGuid = communityGuid;
                        CommunityUtils.houseGuid = houseGuid;
                        CommunityUtils.context = getApplicationContext();
                        CommunityUtils.loadCommunityInfoByCommunityGuid();
                        CommunityUtils.ChangeHouse();
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
