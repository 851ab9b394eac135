/*
 * Opens the url extra in a WebView with JavaScript on, keeping every followed link inside it, and
 * shows a loading view until the page reports full progress. The back key and the back button both
 * step back through the WebView's history before leaving. The launching intent must carry an
 * extras bundle, which is read for url and title.
 */
package com.welvetec.xqx.sdk.common.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;
import com.welvetec.xqx.sdk.common.BaseActivity;
import com.welvetec.xqx.sdk.common.R;

public class WebActivity extends BaseActivity {

  private WebView webView;
  private String url = "http://www.baidu.com";

  private String title;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.common_activity_web);
      Intent intent = getIntent();
      url = intent.getExtras().getString("url");
      title = intent.getExtras().getString("title");
      initWebView();
  }

    @Override
    public void initViews(){
        titleView.setText(title);
    }

  private void initWebView() {
    webView = (WebView) findViewById(R.id.web_view);
    webView.setWebViewClient(new NBSWebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading the link here and returning true keeps navigation in this WebView instead of
        // handing it to another app.
        view.loadUrl(url);
        return true;
      }
    });
    webView.setWebChromeClient(new ProgressChromeClient());
    WebSettings settings = webView.getSettings();
    settings.setJavaScriptEnabled(true);
       // Shown before loading starts; ProgressChromeClient hides it at progress 100.
       findViewById(R.id.loading_page).setVisibility(View.VISIBLE);
       webView.loadUrl(url);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Returning true consumes the key, so the activity stays open.
    if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
      webView.goBack();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void back(View view) {
    if (webView.canGoBack()) {
      webView.goBack();
    } else {
      super.back(view);
    }
  }

    private class ProgressChromeClient extends WebChromeClient {
      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        // Only full progress hides the view, and later pages never show it again.
        if (newProgress == 100) {
          //进度完成
          findViewById(R.id.loading_page).setVisibility(View.GONE);
        }

        super.onProgressChanged(view, newProgress);
      }

    }

}
