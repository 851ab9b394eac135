/*
 * Loads one repair task by its guid and fills the order number, status, description, times,
 * contact, rating and a row of photo thumbnails. Tapping a thumbnail opens the preview at that
 * photo. The evaluate button appears only for a finished task, and when the evaluation comes back
 * with result 200 the details load again.
 */
package com.android.silin.silin_repair;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.silin.activitys.BaseActivity;
import com.android.silin.activitys.PicPreviewActivity;
import com.android.silin.beans.BaoXiuDetial;
import com.android.silin.beans.HttpErrorResult;
import com.android.silin.silin_utils.BaoXiuUtils;
import com.android.silin.utils.BitmapUtil;
import com.silinkeji.dongya.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 报修详情: the task named by the "taskGuid" extra, its photos (tap to preview) and, once the task
 * is done, its evaluation.
 */
public class BaoXiuInfoActivity extends BaseActivity {

	/**
	 * Request code for the evaluation screen, checked in onActivityResult.
	 */
	private static final int EVALUATE_REQUEST = 200;
	@ViewInject(R.id.tv_main_back)
	private TextView tv_main_back;
	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;
	@ViewInject(R.id.progressHint)
	private LinearLayout progressHint;
	@ViewInject(R.id.tv_repair_order)
	private TextView tv_repair_order;
	@ViewInject(R.id.status_text)
	private TextView status_text;
	@ViewInject(R.id.tv_repair_content)
	private TextView tv_repair_content;
	@ViewInject(R.id.tv_repair_time)
	private TextView tv_repair_time;
	@ViewInject(R.id.edText_timeId)
	private TextView edText_timeId;
	@ViewInject(R.id.edt_nameId)
	private TextView edt_nameId;
	@ViewInject(R.id.tv_rankId)
	private TextView tv_rankId;
	@ViewInject(R.id.lin_picsId)
	private LinearLayout lin_picsId;
	@ViewInject(R.id.btn_pingjiaId)
	private Button btn_pingjiaId;

	private String taskGuid;
	/**
	 * Photo URLs of the task; the same list goes to the preview, so it is rebuilt on each load.
	 */
	private ArrayList<String> picList = new ArrayList<String>();

	@Override
	public int initLayoutView() {
		return R.layout.activity_baoxiu_info;
	}

	@Override
	public void initViewListener() {
		tv_main_back.setOnClickListener(this);
		btn_pingjiaId.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// The task guid is used by both the load and the evaluation.
		taskGuid = getIntent().getStringExtra("taskGuid");
		tv_main_title.setText("报修详情");
		loadDetails();
	}

	private void loadDetails() {
		// The progress hint is hidden again in both the success and the error path.
		progressHint.setVisibility(View.VISIBLE);
		BaoXiuUtils.loadBaoXiuDetails(taskGuid, new BaoXiuUtils.BaoXiuCommonCallBack() {
			@Override
			public void onSuccess(String resultString) {
				progressHint.setVisibility(View.GONE);
				showDetails(JSON.parseObject(resultString, BaoXiuDetial.class));
			}

			@Override
			public void onError(HttpErrorResult result) {
				progressHint.setVisibility(View.GONE);
				// Errors without a message and errors with code "412" are not shown to the user.
				if (result.getMessage() != null && !"412".equals(result.getCode())) {
					toast(result.getMessage());
				}
			}
		});
	}

	private void showDetails(BaoXiuDetial task) {
		tv_repair_order.setText("报修单号：" + task.getId());
		status_text.setText(task.getTaskStatusDesc());
		tv_repair_content.setText(task.getDescription());
		tv_repair_time.setText("报修时间：" + task.getGmtCreate());
		// When there is no appointment, "未预约" is shown.
		edText_timeId.setText("预约时间：" + (task.getAppointment() == null ? "未预约" : task.getAppointment()));
		edt_nameId.setText("联系人：" + task.getUserName() + " " + task.getUserMobile());
		// The rating line is hidden until the task has a rank above zero.
		tv_rankId.setVisibility(task.getRank() > 0 ? View.VISIBLE : View.GONE);
		// The cast drops any fraction of the rank, so 4.5 would show as "4星".
		tv_rankId.setText("评价：" + (int) task.getRank() + "星 " + task.getRankDescription());
		// Only a task whose status is exactly "DONE" can be evaluated.
		btn_pingjiaId.setVisibility("DONE".equals(task.getTaskStatus()) ? View.VISIBLE : View.GONE);
		// Both are cleared so that reloading after an evaluation does not add the photos twice.
		picList.clear();
		lin_picsId.removeAllViews();
		// An empty string is skipped, since splitting "" would give one empty URL.
		if (task.getReportPics() != null && !task.getReportPics().isEmpty()) {
			// The photos arrive as one comma-joined string, so "a.jpg,b.jpg" gives two thumbnails.
			picList.addAll(Arrays.asList(task.getReportPics().split(",")));
		}
		for (int i = 0; i < picList.size(); i++) {
			ImageView img = new ImageView(this);
			// Each thumbnail is 64dp square, for example 128 px at a density of 2.0.
			int size = (int) (64 * getResources().getDisplayMetrics().density);
			lin_picsId.addView(img, new LinearLayout.LayoutParams(size, size));
			x.image().bind(img, picList.get(i), BitmapUtil.previewImageOptions);
			// A final copy of the index, so each listener opens the preview at its own photo.
			final int position = i;
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The preview offers no delete here: that is the repair form's alone.
					PicPreviewActivity.right_listener = null;
					Intent intent = new Intent(BaoXiuInfoActivity.this, PicPreviewActivity.class);
					// The preview gets the whole list and the tapped position, so it can move
					// between the photos.
					intent.putStringArrayListExtra("picList", picList);
					intent.putExtra("position", position);
					startActivity(intent);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_main_back:
				finish();
				break;
			case R.id.btn_pingjiaId:
				Intent intent = new Intent(this, EvaluateActivity.class);
				intent.putExtra("taskguid", taskGuid);
				// The started-for-result request lets onActivityResult reload the details after
				// the rating.
				startActivityForResult(intent, EVALUATE_REQUEST);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The super call comes first so the base activity still sees every result.
		super.onActivityResult(requestCode, resultCode, data);
		// EvaluateActivity answers 200 with the rated task.
		if (requestCode == EVALUATE_REQUEST && resultCode == 200) {
			loadDetails();
		}
	}
}
