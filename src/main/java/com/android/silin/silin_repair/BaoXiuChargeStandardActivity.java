/*
 * Shows a web page, whose address comes in the "chargestandard" intent extra, in a WebView under a
 * titled header. onCreate finds the views and hides the loading hint once the page reports full
 * progress. It then sets zoom and viewport options, starts the load, and lets the back text close
 * the screen.
 */
package com.android.silin.silin_repair;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.silinkeji.dongya.R;

public class BaoXiuChargeStandardActivity extends Activity {
	private TextView tv_main_back;

	private TextView tv_main_title;

	private LinearLayout progressHint;

	private WebView wbView;
	private String url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baoxiu_charge_standard);
		
		tv_main_back = (TextView) findViewById(R.id.tv_main_back);
		tv_main_title = (TextView) findViewById(R.id.tv_main_title);
		tv_main_title.setText("收费标准");
		 progressHint = (LinearLayout) this.findViewById(R.id.progressHint);
		 url = getIntent().getStringExtra("chargestandard");
		wbView = (WebView) findViewById(R.id.wbView_baoxiu_chargestandardId);
		// Progress is reported many times during a load, but only the value 100 hides the hint. A
		// load that never completes leaves the hint visible.
		wbView.setWebChromeClient(new WebChromeClient(){
			 @Override
			public void onProgressChanged(WebView view, int newProgress) {
				
				Log.e("Info", "---newProgress--"+newProgress);
				if(newProgress==100){
				progressHint.setVisibility(View.GONE);
				}
			}
		});
		 WebSettings settings = wbView.getSettings();
		 // Overview mode together with a wide viewport lays the page out at its own declared width
		 // and then scales it down to fit the screen.
		 settings.setLoadWithOverviewMode(true);
		 settings.setBuiltInZoomControls(true); 
		 settings.setJavaScriptEnabled(true); 
	     settings.setUseWideViewPort(true);   
	     settings.setSupportZoom(true);
	     
	     settings.setJavaScriptEnabled(true);
	     
	    wbView.loadUrl(url);
		 
		tv_main_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The enter and exit tracing calls bracket finish() so the click is recorded
				// around the handler's work.
				NBSEventTraceEngine.onClickEventEnter(v, this);
				finish();
				NBSEventTraceEngine.onClickEventExit();
			}

		});

	}
}
