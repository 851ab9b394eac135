/*
 * Base for the SDK's screens that keeps ActivityStackManager in step with each activity's
 * lifecycle. On every start it looks up the shared title and right-hand text views, then calls the
 * subclass's initViews and then initEvents. It also offers click handlers that layouts can bind,
 * and a single message dialog whose confirm button calls onSureClick.
 */
package com.welvetec.xqx.sdk.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public abstract class BaseActivity extends AppCompatActivity {

	public Activity activity;
	public TextView titleView;
	public TextView rightView;
	public AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = this;
		ActivityStackManager.getInstance().addActivity(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every onStart, not only the first, so initViews and initEvents repeat whenever
		// the activity comes back from stopped; the lookups give null if the layout lacks these
		// ids.
		titleView = findView(R.id.tv_title);
		rightView = findView(R.id.tv_right);
		initViews();
		initEvents();
	}

	public abstract void initViews();

	public void initEvents() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityStackManager.getInstance().setCurrentActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared on pause, so getCurrentActivity returns null while no BaseActivity is resumed.
		ActivityStackManager.getInstance().setCurrentActivity(null);
	}

	@Override
	public void finish() {
		super.finish();
		// Removal happens here and again in onDestroy; the second remove finds nothing and leaves
		// the list unchanged.
		ActivityStackManager.getInstance().removeActivity(this);
	}

	@Override
	protected void onDestroy() {
		ActivityStackManager.getInstance().removeActivity(this);
		super.onDestroy();
	}

	public void back(View v) {
		finish();
	}

	public void details(View v) {
	}

	public void loading(View v) {
		Toast.makeText(this, R.string.common_loading, Toast.LENGTH_SHORT).show();
	}

	public <T extends View> T findView(int id) {
		return (T) findViewById(id);
	}

	public void showMessageDialog(String message) {
		// Returns early while finishing or while an earlier dialog is still visible, so at most
		// one message dialog shows at a time.
		if (this.isFinishing() || (dialog != null && dialog.isShowing()))
			return;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(R.layout.common_dialog_message, null);
		((TextView) view.findViewById(R.id.alert_dialog_content)).setText(message);

		view.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				dialog.dismiss();
				onSureClick();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		builder.setView(view);
		dialog = builder.create();
		dialog.show();
	}

	public void onSureClick() {

	}

}
