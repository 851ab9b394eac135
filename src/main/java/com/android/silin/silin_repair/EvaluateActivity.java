/*
 * Lets the user rate a repair task with stars and optional text, and submits the rating to the
 * server. initData reads the task GUID from the "taskguid" extra and caps the text length. The
 * submit button runs submitEvaluate, which checks the rating, builds a JSON body and calls
 * BaoXiuUtils. On success the parsed BaoXiuData goes back to the caller with result code 200, an
 * "Evaluated" broadcast is sent and the screen closes. On error, the server message is shown.
 */
package com.android.silin.silin_repair;

import android.content.Intent;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.silin.activitys.BaseActivity;
import com.android.silin.beans.BaoXiuData;
import com.android.silin.beans.HttpErrorResult;
import com.android.silin.silin_utils.BaoXiuUtils;
import com.android.silin.utils.LogUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.silinkeji.dongya.R;

import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

@NBSInstrumented
public class EvaluateActivity extends BaseActivity {
	public static String tag = "EvaluateActivity";
	@ViewInject(R.id.tv_main_back)
	private TextView tv_main_back;

	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;

	@ViewInject(R.id.ratingBar_evaluateId)
	private RatingBar ratingBar_evaluateId;

	@ViewInject(R.id.edit_evaluateInfoId)
	private EditText edit_evaluateInfoId;

	@ViewInject(R.id.btn_pingjiaId)
	private Button btn_pingjiaId;

	@ViewInject(R.id.loadindProgressId)
	private LinearLayout loadindProgressId;
	

	private String taskguid;

	@Override
	public int initLayoutView() {
		return R.layout.activity_evaluate;
	}

	@Override
	public void initViewListener() {
		tv_main_back.setOnClickListener(this);
		btn_pingjiaId.setOnClickListener(this);
	}

	@Override
	public void initData() {
		taskguid = getIntent().getStringExtra("taskguid");
		tv_main_title.setText("报修评价");
		
		// The length filter stops typing past 200 characters, so the submitted description never
		// exceeds that length.
		edit_evaluateInfoId.setFilters(new InputFilter[] { new InputFilter.LengthFilter(200) });
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.tv_main_back:
			finish();
			break;
		case R.id.btn_pingjiaId:
			submitEvaluate();
			break;

		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	
	/**
	 * 提交评价
	 */
	private void submitEvaluate() {
		String edit_evaluateInfo;
		// Empty or whitespace-only input is replaced by a fixed placeholder text, so the request
		// always carries a non-empty description.
		if(edit_evaluateInfoId.getText().toString().trim().isEmpty()){
			edit_evaluateInfo="无";
		}else{
		edit_evaluateInfo=	edit_evaluateInfoId.getText().toString().trim();
		}
		
		
		final float rank = ratingBar_evaluateId.getRating();

		// A rating below one star, including the unrated value 0.0, stops here with a toast before
		// the spinner appears or any request is sent.
		if (rank < 1.0f) {
			Toast.makeText(this, "请选择星级哦", Toast.LENGTH_SHORT).show();
			return;
		}
		// The spinner is shown only after the check passes, and both callbacks hide it again.
		loadindProgressId.setVisibility(View.VISIBLE);
		String body=null;
		try {
			 JSONObject jso =  new JSONObject();
			 jso.put("rankDescription", edit_evaluateInfo);
			 if(!(jso instanceof JSONObject)){
			     body = jso.toString();
			 }else{
			     body = NBSJSONObjectInstrumentation.toString(jso);
			 }
		} catch (Exception e) {
		}

		LogUtils.e(tag, "---submitEvaluate--body-->" + body);

		// The rating is sent as text, so 4.5 stars becomes "4.5". The description travels in the
		// body as a single "rankDescription" field.
		BaoXiuUtils.commitBaoXiuEvaluate(taskguid, body, rank + "",new BaoXiuUtils.BaoXiuCommonCallBack() {
			@Override
			public void onSuccess(String resultString) {
				loadindProgressId.setVisibility(View.GONE);
				LogUtils.e(tag, "---submitEvaluate--onSuccess--" + resultString);
				// Only a non-null result that parses into BaoXiuData closes the screen. If parsing
				// throws, the exception is logged and the user stays on the form with the spinner
				// hidden.
				if (null!=resultString) {
					try {
						BaoXiuData baoXiuData = JSON.parseObject(resultString, BaoXiuData.class);
					if (null!=baoXiuData) {
						LogUtils.e("submitEvaluate", "---EvaluateActivity--解析成功--"+baoXiuData);
						Intent resultIntent=new Intent();
						resultIntent.putExtra("baoxiudata", baoXiuData);
						// Result code 200 returns the updated record to the opening screen, and
						// the broadcast lets other registered receivers react to the new
						// evaluation.
						setResult(200, resultIntent);
						sendBroadcast(new Intent("Evaluated"));
						finish();
					}
					} catch (Exception e) {
						e.printStackTrace();
						LogUtils.e(tag, "---submitEvaluate--解析异常--"+e);
					}
				}
			}

			@Override
			public void onError(HttpErrorResult resultEntity) {
				loadindProgressId.setVisibility(View.GONE);
				LogUtils.e(tag, "---submitEvaluate--onError--" + resultEntity.toString());
				
				if (resultEntity.getMessage() != null) {
					
					// An error with code "412" is dropped silently. Any other error is toasted
					// only if it carries a message, so an error without a message shows nothing.
					if ("412".equals(resultEntity.getCode())) {
        				
    				} else {
    					toast(resultEntity.getMessage());
    				}
				}
			}
		});

	}
}
