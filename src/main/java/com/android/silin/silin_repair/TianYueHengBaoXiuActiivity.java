/*
 * Builds a repair-request form in which the user picks up to three levels of repair type from a
 * fetched type tree, enters name, phone, an optional address and an appointment time, and attaches
 * up to four photos. Each photo from the camera or gallery is saved into ImageManager's cache
 * under a timestamp name, queued on upImgPathQeue, and uploaded by a background thread started in
 * initData. upTaskCount counts the uploads still pending and drops on success, on deletion before
 * upload, or on a second failure. Tapping submit starts a thread that waits for that count to
 * reach zero and then posts the form with the server URLs collected in upUrlMap, minus paths in
 * delPathList. The slot arrays views, borders and framLayout share one index per slot, and each
 * view's UpLoadTag marks a slot empty with a null or "del" URL.
 */
package com.android.silin.silin_repair;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.silin.CommonHttpRequest;
import com.android.silin.Constant;
import com.android.silin.activitys.BaseActivity;
import com.android.silin.activitys.PicPreviewActivity;
import com.android.silin.activitys.TimerpickerActivity;
import com.android.silin.beans.HttpErrorResult;
import com.android.silin.beans.RepairType;
import com.android.silin.beans.UpLoadTag;
import com.android.silin.silin_utils.BaoXiuUtils;
import com.android.silin.silin_utils.UserAccountUtils;
import com.android.silin.utils.BitmapUtil;
import com.android.silin.utils.ImageManager;
import com.android.silin.utils.LogUtils;
import com.android.silin.views.CercleRadusImageView;
import com.android.silin.views.MyGridView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.silinkeji.dongya.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 天悦恒之物，报修
 */
@NBSInstrumented
public class TianYueHengBaoXiuActiivity extends BaseActivity {

	public static String tag = "BaoXiuActiivity_TianYueHeng";
	private String name, phone;
	@ViewInject(R.id.tv_main_back)
	public TextView tv_main_back;
	@ViewInject(R.id.lin_selecttimeId)
	private LinearLayout lin_selecttimeId;
	@ViewInject(R.id.edText_timeId)
	public TextView edText_timeId;
	@ViewInject(R.id.cercleRadusImg1Id)
	private CercleRadusImageView cercleRadusImg1Id;
	@ViewInject(R.id.cercleRadusImg2Id)
	private CercleRadusImageView cercleRadusImg2Id;
	@ViewInject(R.id.cercleRadusImg3Id)
	private CercleRadusImageView cercleRadusImg3Id;
	@ViewInject(R.id.cercleRadusImg4Id)
	private CercleRadusImageView cercleRadusImg4Id;
	@ViewInject(R.id.edt_nameId)
	public EditText edt_nameId;
	@ViewInject(R.id.edt_addressNumId)
	private EditText edt_addressNumId;// 门牌号
	@ViewInject(R.id.edt_buildNumId)
	private EditText edt_buildNumId; // 楼栋
	@ViewInject(R.id.edt_unitNumId)
	private EditText edt_unitNumId; // 单元
	@ViewInject(R.id.edt_baxoiuInfoId)
	public EditText edt_baxoiuInfoId; // 报修详情
	@ViewInject(R.id.img_cleanId)
	private ImageView img_cleanId;
	@ViewInject(R.id.btn_commitId)
	public Button btn_commitId;
	@ViewInject(R.id.edt_phoneId)
	public EditText edt_phoneId;
	@ViewInject(R.id.loadingProgressId)
	private LinearLayout loadingProgressId;
	@ViewInject(R.id.rel_firstClickId)
	public RelativeLayout rel_firstClickId;
	/**
	 * Names the request that failed with an expired token. Only the upload error path sets it, to
	 * "upImg", and the receiver reruns work only when it equals "getChargeStandard".
	 */
	private String tokenFailedRequest = "";
	@ViewInject(R.id.rel_camaera)
	private RelativeLayout rel_camaera;
	@ViewInject(R.id.rel_chargeStandardId)
	private RelativeLayout rel_chargeStandardId;

	@ViewInject(R.id.rel_parent_of_img1Id)
	private FrameLayout rel_parent_of_img1Id;
	@ViewInject(R.id.rel_parent_of_img2Id)
	private FrameLayout rel_parent_of_img2Id;
	@ViewInject(R.id.rel_parent_of_img3Id)
	private FrameLayout rel_parent_of_img3Id;
	@ViewInject(R.id.rel_parent_of_img4Id)
	private FrameLayout rel_parent_of_img4Id;
	/**
	 * -1 until drawUI runs; after that it holds the number of pictures drawUI kept.
	 */
	private int currentSelectedimgCount = -1;
	/**
	 * Used both as the request code for the preview screen and as the result code that
	 * onActivityResult tests to detect deletions made there.
	 */
	private final int DEL_REQUEST = 999;
	/**
	 * Read once in initViews. When false, the building, house and unit fields are shown, validated
	 * and sent; when true, houseGuid is sent instead.
	 */
	private boolean isRenZheng;

	@ViewInject(R.id.rel_upback1Id)
	private RelativeLayout rel_upback1Id;
	@ViewInject(R.id.rel_upback2Id)
	private RelativeLayout rel_upback2Id;
	@ViewInject(R.id.rel_upback3Id)
	private RelativeLayout rel_upback3Id;
	@ViewInject(R.id.rel_upback4Id)
	private RelativeLayout rel_upback4Id;
	private String fromWhere;
	@ViewInject(R.id.lin_unVerifyUI)
	private LinearLayout lin_unVerifyUI;
	private ArrayList<String> picPreviewList;

	//-----------------------报修类型部分---------------------
	@ViewInject(R.id.lin_baoxiuType)
	private LinearLayout lin_baoxiuType;//报修类型
	/**
	 * Root of the type tree parsed in getRepairTypeNet; its first entries are also preselected
	 * there.
	 */
	private RepairType repairTypeData;
	@ViewInject(R.id.type1_GridViewId)
	private MyGridView type1_GridViewId;
	private GridViewAdapter type2Adapter;
	@ViewInject(R.id.type2_GridViewId)
	private MyGridView type2_GridViewId;
	private GridViewAdapter type3Adapter;
	@ViewInject(R.id.type3_GridViewId)
	private MyGridView type3_GridViewId;
	private GridViewAdapter typeAdapter;
	@ViewInject(R.id.lin_tv_module2Id)
	private LinearLayout lin_tv_module2Id;
	@ViewInject(R.id.lin_tv_module3Id)
	private LinearLayout lin_tv_module3Id;
	/**
	 * Registered in initData and unregistered in onDestroy; the two calls must stay paired.
	 */
	private ToKenRefreshReveiver receiver;

	/**
	 * Set from the preview result and consumed in onResume, which runs after onActivityResult on
	 * return, so the slots are repacked once per deletion round.
	 */
	private AtomicBoolean hasDel = new AtomicBoolean(false);
	private String reportPics = "";
	@ViewInject(R.id.lin_tv_module4Id)
	private LinearLayout lin_tv_module4Id;
	private GridViewAdapter type4Adapter;
	@Override public int initLayoutView() {
		return R.layout.activity_baoxiu_tianyueheng;
	}

	@Override public void initViewListener() {
		tv_main_back.setOnClickListener(this);
		lin_selecttimeId.setOnClickListener(this);
		img_cleanId.setOnClickListener(this);
		rel_chargeStandardId.setOnClickListener(this);
		btn_commitId.setOnClickListener(this);
		rel_camaera.setOnClickListener(this);
		rel_parent_of_img1Id.setOnClickListener(this);
		rel_parent_of_img2Id.setOnClickListener(this);
		rel_parent_of_img3Id.setOnClickListener(this);
		rel_parent_of_img4Id.setOnClickListener(this);
	}

	/**
	 * The order matters here: findViews must fill the slot arrays before anything reads views, and
	 * the upload thread starts last, once those arrays exist.
	 */
	@Override public void initData() {
		// 注册广播
		receiver = new ToKenRefreshReveiver();
		registerReceiver(receiver, new IntentFilter("tokenRefreshed"));

		findViews();
		fromWhere = getIntent().getStringExtra("fromWhere");
		picPreviewList = new ArrayList<String>();

		getRepairTypeNet();//报修类型

		initeRepairType();
		initViews();
		startThreadToUpLoadPic();
	}

	/**
	 * Each slot gets a fresh UpLoadTag whose URL starts null, which every other method reads as an
	 * empty slot. Index i in views, framLayout and borders always refers to the same slot.
	 */
	private void findViews() {
		edt_baxoiuInfoId.setFilters(new InputFilter[] {new InputFilter.LengthFilter(200)});// 限制字符长度200

		cercleRadusImg1Id.setTag(new UpLoadTag());
		cercleRadusImg2Id.setTag(new UpLoadTag());
		cercleRadusImg3Id.setTag(new UpLoadTag());
		cercleRadusImg4Id.setTag(new UpLoadTag());

		views[0] = cercleRadusImg1Id;
		views[1] = cercleRadusImg2Id;
		views[2] = cercleRadusImg3Id;
		views[3] = cercleRadusImg4Id;

		framLayout[0] = rel_parent_of_img1Id;
		framLayout[1] = rel_parent_of_img2Id;
		framLayout[2] = rel_parent_of_img3Id;
		framLayout[3] = rel_parent_of_img4Id;

		borders[0] = rel_upback1Id;
		borders[1] = rel_upback2Id;
		borders[2] = rel_upback3Id;
		borders[3] = rel_upback4Id;
	}

	/**
	 * Wires the three type grids. Each level's tap resets the ids of the levels below it, so a
	 * stale lower choice can never be submitted with a new upper one.
	 */
	private void initeRepairType() {// 重置第一二级
		type1_GridViewId.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RepairType repType = (RepairType) view.getTag();
				if (repType != null) {
					type1Id = repType.getId();
					// Choosing a new first-level type clears any lower-level choice made under the
					// previous one, and whether a second level is asked for.
					type2Id = -1;
					type3Id = -1;
					hasSecondType = false;
					if (repType.getRepairType2() != null && repType.getRepairType2().size() > 0) {
						flushViews(parent, position, true);
						// A second level whose first entry is named "无" is skipped: its id is
						// picked automatically and its third level is shown directly. An empty
						// second-level list counts as none.
						if (repType.getRepairType2().get(0).getTypeNmae() != null && repType.getRepairType2().get(0).getTypeNmae().equals("无")) {
							lin_tv_module2Id.setVisibility(View.GONE);

							type2Id = repType.getRepairType2().get(0).getId();
							type3Adapter = new GridViewAdapter(0, repType.getRepairType2().get(0).getRepairType3());
							type3_GridViewId.setAdapter(type3Adapter);
							lin_tv_module3Id.setVisibility(View.VISIBLE);
							hasThirdType = true;
						} else {
							type2Adapter = new GridViewAdapter(0, repType.getRepairType2());
							type2_GridViewId.setAdapter(type2Adapter);
							lin_tv_module2Id.setVisibility(View.VISIBLE);
							hasSecondType = true;
							lin_tv_module3Id.setVisibility(View.GONE);
						}
					} else {
						// With no second level, type1Id alone identifies the repair type and
						// type2Id stays -1.
						flushViews(parent, position, false);
						lin_tv_module2Id.setVisibility(View.GONE);
						lin_tv_module3Id.setVisibility(View.GONE);
					}
				}
			}
		});
		// Unlike level one, this checks only for a null third-level list, so an empty list still
		// shows the third row.
		type2_GridViewId.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (view.getTag() != null) {
					type2Id = ((RepairType) view.getTag()).getId();
					type3Id = -1;
					if (((RepairType) view.getTag()).getRepairType3() != null) {
						flushViews(parent, position, true);
						type3Adapter = new GridViewAdapter(0, ((RepairType) view.getTag()).getRepairType3());
						type3_GridViewId.setAdapter(type3Adapter);

						lin_tv_module3Id.setVisibility(View.VISIBLE);
						hasThirdType = true;
					} else {
						flushViews(parent, position, false);
						lin_tv_module3Id.setVisibility(View.GONE);
					}
				}

			}
		});
		// The highlight moves before the tag check, so a tap always repaints the row even when the
		// cell has no RepairType tag.
		type3_GridViewId.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				flushViews(parent, position, false);
				if (view.getTag() != null) {
					type3Id = ((RepairType) view.getTag()).getId();
				}
			}
		});

	}

	/**
	 * Repaints every attached child of the grid. The child whose index equals position gets the
	 * selected background, in its "has more" form when hasMore is true, and all others get the
	 * unselected one. Example: three children with position 1 leaves children 0 and 2 unselected.
	 */
	private void flushViews(AdapterView<?> parent, int position, boolean hasMore) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			if (i == position) {
				if (hasMore) {
					parent.getChildAt(i).setBackgroundResource(R.drawable.back_selected_and_has_more);
				} else {
					parent.getChildAt(i).setBackgroundResource(R.drawable.back_selected);
				}
			} else {
				parent.getChildAt(i).setBackgroundResource(R.drawable.back_unselected);
			}
		}
	}

	/**
	 * Fetches the type tree. On success it preselects the first level-one entry and, when present,
	 * the first level-two entry, setting their ids so a user who taps nothing still submits a
	 * type. Adapter modes 1 and 2 draw that preselection.
	 */
	private void getRepairTypeNet() {
		BaoXiuUtils.loadRepairTypeList(new BaoXiuUtils.BaoXiuCommonCallBack() {
			@Override public void onSuccess(String resultString) {
				LogUtils.e(tag, "-getRepairTypeNet--onSuccess--result---》" + resultString);
				repairTypeData = JSON.parseObject(resultString, RepairType.class);
				//数据
				if (repairTypeData != null) {
					lin_baoxiuType.setVisibility(View.VISIBLE);
					typeAdapter = new GridViewAdapter(1, repairTypeData.getRepairTypes());
					type1_GridViewId.setAdapter(typeAdapter);
					if (repairTypeData.getRepairTypes() != null && repairTypeData.getRepairTypes().size() > 0) {
						type1Id = repairTypeData.getRepairTypes().get(0).getId();
					}
					// The second-level grid is filled only when the first entry has a non-empty
					// second level; otherwise type2Id stays -1.
					if (repairTypeData.getRepairTypes() != null && repairTypeData.getRepairTypes().size() > 0
						&& repairTypeData.getRepairTypes().get(0).getRepairType2() != null && repairTypeData.getRepairTypes().get(0).getRepairType2().size() > 0) {
						type2_GridViewId.setAdapter(new GridViewAdapter(2, repairTypeData.getRepairTypes().get(0).getRepairType2()));
						type2_GridViewId.setVisibility(View.VISIBLE);
						type2Id = repairTypeData.getRepairTypes().get(0).getRepairType2().get(0).getId();
					}
					// The third row is shown when the first second-level entry has a non-null
					// third-level list.
					if (repairTypeData.getRepairTypes() != null && repairTypeData.getRepairTypes().size() > 0
						&& repairTypeData.getRepairTypes().get(0).getRepairType2() != null && repairTypeData.getRepairTypes().get(0).getRepairType2().size() > 0
						&& repairTypeData.getRepairTypes() != null && repairTypeData.getRepairTypes().size() > 0
						&& repairTypeData.getRepairTypes().get(0).getRepairType2() != null
						&& repairTypeData.getRepairTypes().get(0).getRepairType2().get(0).getRepairType3() != null) {
						type3Adapter = new GridViewAdapter(0, repairTypeData.getRepairTypes().get(0).getRepairType2().get(0).getRepairType3());
						type3_GridViewId.setAdapter(type3Adapter);

						lin_tv_module3Id.setVisibility(View.VISIBLE);
						hasThirdType = true;
					}
				}
			}

			// On failure type1Id stays -1, so detection later blocks submission with "请选择报修分类".
			@Override public void onError(HttpErrorResult result) {
				LogUtils.e(tag, "--getRepairTypeNet--onError---》--" + result.toString());

			}
		});
	}

	/**
	 * The stored mobile number, when present, prefills the phone field, and the charge-standard
	 * request decides whether that entry is shown.
	 */
	private void initViews() {
		isRenZheng = Constant.isRenZheng();
		if (!isRenZheng) {
			lin_unVerifyUI.setVisibility(View.VISIBLE);
		} else {
			lin_unVerifyUI.setVisibility(View.GONE);
		}
		if (Constant.getMobile() != null) {
			edt_phoneId.setText(Constant.getMobile());
		}
		getChargeStandard();// 收费标准
	}
	/**
	 * Set when the camera is launched from the photo dialog and cleared when its result is
	 * handled, so only captures started here are processed.
	 */
	private boolean isTakePhoto;
	@Override public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_main_back:
				finish();
				break;
			case R.id.lin_selecttimeId://跳转预约时间页面
				// The time picker's reply is read at the end of onActivityResult, where it is
				// recognised by result code 868 rather than by request code.
				startActivityForResult(new Intent(this, TimerpickerActivity.class), 868);
				break;
			case R.id.img_cleanId://清除数据已选的是时间
				// submitBaoXiu compares the field against this exact placeholder to tell that no
				// appointment was chosen, so the two strings must stay identical.
				edText_timeId.setText("请选择预约时间（可不选）");
				edText_timeId.setTextColor(Color.rgb(128, 128, 128));
				img_cleanId.setVisibility(View.GONE);
				break;
			case R.id.rel_camaera://弹出 拍照/相册
				showPopoPhone();
				break;
			case R.id.rel_parent_of_img1Id:
				doClick(cercleRadusImg1Id);
				break;
			case R.id.rel_parent_of_img2Id:
				doClick(cercleRadusImg2Id);
				break;
			case R.id.rel_parent_of_img3Id:
				doClick(cercleRadusImg3Id);
				break;
			case R.id.rel_parent_of_img4Id:
				doClick(cercleRadusImg4Id);
				break;
			case R.id.rel_chargeStandardId:// 收费标准
				Intent intent = new Intent(getApplicationContext(), BaoXiuChargeStandardActivity.class);
				intent.putExtra("chargestandard", String.format(Constant.baoxiuPriceUrl, Constant.getCommunityGuid()));
				startActivity(intent);
				break;
			case R.id.btn_commitId:
				// 点击检测有无错误
				if (detection()) { // 存在错误，返回
					return;
				}
				// The button is re-enabled only in submitBaoXiu's error callback; on success the
				// activity finishes.
				btn_commitId.setEnabled(false);// 提交中不可再点，报修失败时恢复
				// The thread spins until upTaskCount reaches zero or the thread is interrupted.
				// submitBaoXiu runs after either exit, so an interrupt during the wait still
				// submits.
				submitThread = new Thread(new Runnable() {
					@Override public void run() {
						while (true) {
							if (upTaskCount.get() == 0) {//当上传图全部结束时，开始调用报修接口
								break;
							}
							if (Thread.interrupted()) {
								break;
							}
							LogUtils.e(tag, "------报修接口-判断taskCount---" + upTaskCount.get());
							if (upTaskCount.get() == 0) {//当上传图全部结束时，开始调用报修接口
								break;
							}
						}
						//开始提交报修
						submitBaoXiu();
					}
				});
				submitThread.start();
				break;
		}

	}
	/**
	 * An empty visible slot with status 0 opens the photo dialog. A visible slot holding a real
	 * path opens the preview at that picture.
	 */
	private void doClick(CercleRadusImageView cView) {
		UpLoadTag upTag = (UpLoadTag) cView.getTag();
		if ((upTag.getUrl() == null || "del".equals(upTag.getUrl())) && upTag.getStatus() == 0 && cView.getVisibility() == View.VISIBLE) {
			showPopoPhone();
		} else if (cView.getVisibility() == View.VISIBLE && upTag.getUrl() != null && !"del".equals(upTag.getUrl())) {
			showBig(upTag.getUrl());
		}
	}
	// ------------------------图片选择-----------------------------▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼
	private AlertDialog dialog;
	private List<String> baoxiuUpPicList = new ArrayList<String>();
	private Handler handler = new Handler();
	private String baoxiuInfo;
	private List<String> imgSelectedUrl = new ArrayList<String>();
	/**
	 * Chosen once in showPopoPhone and reused for every capture; the previous capture file is
	 * deleted before each new one.
	 */
	private String filePath;// 拍照文件路径
	public final int CAPTURE_CODE = 1;
	public int IMAGE_CODE = 0;
	private boolean hasSecondType;
	private boolean hasThirdType;

	/**
	 * Results are told apart in this order: gallery by request code, preview deletions by result
	 * code, camera by request code with null data. All three run inside one try, so an exception
	 * such as null data from a cancelled gallery leaves the form unchanged.
	 */
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (requestCode == IMAGE_CODE) {
				mSelectPath = data.getStringArrayListExtra("select_result");
				if (mSelectPath != null) {
					for (String path_img : mSelectPath) {
						// The compressed bitmap only proves the file decodes. It is recycled
						// afterwards, and the original file path is what gets saved into the
						// cache.
						Bitmap baoxiuBitmap = BitmapUtil.compressImageFromFile(path_img);
						if (baoxiuBitmap != null) {
							// This timestamp name is the picture's single identity: queue entry,
							// upUrlMap key, slot tag URL, progress overlay tag and preview entry.
							String path = System.currentTimeMillis() + ".jpg";
							ImageManager.get().save(path_img, path);
							// The count rises before the path is queued, so the submit thread
							// cannot see zero while this picture is waiting.
							upTaskCount.getAndIncrement();// 记录上传图片的个数
							upImgPathQeue.offer(path);// 启动线程上传图片，在上传的过程中，如果点了提交，提交操作将被阻塞，直到上传图片成功或失败(上传失败，会减task总数)
							// Fills the first empty slot and adds a progress overlay tagged with
							// the path. It then reveals the next slot unless this was the last,
							// and hides the first-click prompt when slot 0 was filled.
							for (int i = 0; i < views.length; i++) {
								UpLoadTag upTag = (UpLoadTag) views[i].getTag();//获取记录当前图片状态（上传，没有上传，checkBox状态）的tag
								if (upTag != null && (upTag.getUrl() == null || upTag.getUrl().equals("del"))) {
									upTag.setUrl(path);
									upTag.setStatus(1);
									ImageManager.get().show(views[i], path);
									views[i].setVisibility(View.VISIBLE);
									borders[i].setVisibility(View.INVISIBLE);
									picPreviewList.add("imageManager://" + path);
									FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
									params.gravity = Gravity.CENTER;
									LinearLayout view = (LinearLayout)LayoutInflater.from(TianYueHengBaoXiuActiivity.this)
										.inflate(R.layout.upload_progress, null);
									view.setTag(path);
									framLayout[i].addView(view, params);

									//显示下一个框
									if (i >= views.length - 1) {//已经是最后一个imageView，就不用显示下一个框
										break;
									}
									views[i + 1].setVisibility(View.VISIBLE);
									borders[i + 1].setVisibility(View.VISIBLE);
									if (i == 0) {
										rel_firstClickId.setVisibility(View.GONE);
									}
									break;
								}
							}
							baoxiuBitmap.recycle();
						}
					}
				}
				return;
			} else if (resultCode== DEL_REQUEST) {// 图片预览界面回来刷新状态
				if (data != null) {
					hasDel.getAndSet(data.getBooleanExtra("hasDel", false));
					ArrayList<String> delImgPath = data.getStringArrayListExtra("delImgPath");
					LogUtils.e(tag, "---------**************-resultCode-接收--delImgPath--" + delImgPath);

					for (String delPath : delImgPath) {
						if (delPath != null) {
							delPathList.add(delPath.substring(15, delPath.length()));
							decrementDel(delPath.substring(15, delPath.length()));
							cleanProgress(delPath.substring(15, delPath.length()));
							for (int i = 0; i < views.length; i++) {
								UpLoadTag uTag = (UpLoadTag) views[i].getTag();
								LogUtils.e(tag, "---------**************-resultCode-views[i]--" + i + "----uplTag--->" + uTag);
								if(uTag!=null){
									if (uTag.getUrl() != null && ("imageManager://" + uTag.getUrl()).equals(delPath)) {
										uTag.setUrl("del");
										uTag.setStatus(0);
										views[i].setImageResource(R.drawable.icon_camer);
										LogUtils.e(tag, "---------**************-resultCode-views[i]--" + i + "----删除--uplTag--->" + uTag);
									}
								}

							}
						}
					}
				}
				return;
			} else if (data == null && requestCode == CAPTURE_CODE && isTakePhoto) {// 只有点击报修的拍照按钮，才能拍照
				isTakePhoto = false;
				//照片压缩变小，避免通过路径生成的bitmap大小超过内存限制
				Bitmap baoxiuBitmap = BitmapUtil.compressImageFromFile(new File(filePath).getAbsolutePath());
				if (baoxiuBitmap != null) {
					LogUtils.e(tag, "---- 拍照进这里--" + baoxiuBitmap.getByteCount() / 1024 + "--filePath-->" + filePath);
					String path = System.currentTimeMillis() + ".jpg";

					ImageManager.get().save(new File(filePath).getAbsolutePath(), path); //这里不需要文件流，参数为文件路径
					upTaskCount.getAndIncrement();// 记录上传图片的个数
					upImgPathQeue.offer(path);// 启动线程上传图片，在上传的过程中，如果点了提交，提交操作将被阻塞，直到上传图片成功或失败(上传失败，会减task总数)
					// Same slot-filling steps as the gallery branch, except the overlay is added
					// without centred layout params.
					for (int i = 0; i < views.length; i++) {
						UpLoadTag upTag = (UpLoadTag) views[i].getTag();//获取记录当前图片状态（上传，没有上传，checkBox状态）的tag
						if (upTag != null && (upTag.getUrl() == null || "del".equals(upTag.getUrl()))) {
							upTag.setUrl(path);
							upTag.setStatus(1);
							ImageManager.get().show(views[i], path);
							views[i].setVisibility(View.VISIBLE);
							borders[i].setVisibility(View.INVISIBLE);
							picPreviewList.add("imageManager://" + path);
							LinearLayout view = (LinearLayout)LayoutInflater.from(TianYueHengBaoXiuActiivity.this)
								.inflate(R.layout.upload_progress, null);
							view.setTag(path);
							framLayout[i].addView(view);

							//显示下一个框
							if (i >= views.length - 1) {//已经是最后一个imageView，就不用显示下一个框
								break;
							}
							views[i + 1].setVisibility(View.VISIBLE);
							borders[i + 1].setVisibility(View.VISIBLE);
							if (i == 0) {
								rel_firstClickId.setVisibility(View.GONE);
							}
							break;
						}
					}
					baoxiuBitmap.recycle();
				}

			}
		} catch (Exception e) {}
		//--------------------------------接收预约时间----------------------
		if (data != null && resultCode == 868) {// 868 回调预约时间
			String time = data.getStringExtra("appointmentTime");
			LogUtils.e("dataPicker", "--接收appointmentTime--" + time);
			if (time != null) {
				edText_timeId.setText(time.subSequence(0, time.length() - 1));
				edText_timeId.setTextColor(Color.rgb(68, 68, 68));
				img_cleanId.setVisibility(View.VISIBLE);
			}
		}
	}

	private LinkedBlockingQueue<String> delImgPathQeue = new LinkedBlockingQueue<String>();// 删除的图片路径
	private LinkedBlockingQueue<String> upImgPathQeue = new LinkedBlockingQueue<String>();// 待上传的图片路径
	/**
	 * Maps each local name to the URL the server returned. A key is present only after a
	 * successful upload, which decrementDel and submitBaoXiu both rely on.
	 */
	private ConcurrentMap<String, String> upUrlMap = new ConcurrentHashMap<String, String>();// 上传成功后，上传路径和网络路径的键值对
	private List<String> delPathList = new ArrayList<String>();
	/**
	 * Equals the pictures added minus those uploaded, those deleted before upload, and those that
	 * failed twice. Submission waits for it to reach zero.
	 */
	private AtomicInteger upTaskCount = new AtomicInteger(0);
	private CercleRadusImageView[] views = new CercleRadusImageView[4];
	private RelativeLayout[] borders = new RelativeLayout[4];
	/**
	 * -1 means no choice at that level; type3Id is left out of the request body when it is -1.
	 */
	private int type1Id = -1;
	private int type2Id = -1;
	private int type3Id = -1;
	private FrameLayout[] framLayout = new FrameLayout[4];


	/**
	 * Lowers the count only for a picture whose upload has not finished. It is synchronized with
	 * decrementUp so each picture is subtracted exactly once.
	 */
	private synchronized void decrementDel(String path) {
		if(upUrlMap.get(path)==null){// 还没上传成功的才减少任务数
			upTaskCount.getAndDecrement();
		}
	}


	/**
	 * Counterpart of decrementDel. Example: a picture deleted mid-upload is subtracted by
	 * decrementDel, which finds no map entry; when the upload later succeeds it is already in
	 * delPathList, so it is not subtracted again.
	 */
	private synchronized void decrementUp(String path) {
		if (!delPathList.contains(path)) {// 上传没有被删除的
			upTaskCount.getAndDecrement();
		}
	}
	private Thread submitThread ;
	/**
	 * Repacks the four slots so the remaining pictures sit at the front. Example: slots [a, del,
	 * c, del] become [a, c, empty camera slot, hidden], and currentSelectedimgCount becomes 2.
	 * picPreviewList is rebuilt in the same order so preview positions match the slots.
	 */
	private void drawUI() {
		List<UpLoadTag> list = new ArrayList<UpLoadTag>();

		for (int i = 0; i < views.length; i++) {
			UpLoadTag uplTag = (UpLoadTag) views[i].getTag();
			String url = uplTag.getUrl();
			if (url != null && !"del".equals(url)) {
				UpLoadTag tag = new UpLoadTag();
				tag.setUrl(url);
				tag.setStatus(1);
				list.add(tag);
				// The old tag is emptied here; slots that keep a picture get the new tag from the
				// list in the second loop.
				uplTag.setUrl("del");
				uplTag.setStatus(0);
			}
			views[i].setImageResource(R.drawable.icon_camer);
			views[i].setVisibility(View.INVISIBLE);
			borders[i].setVisibility(View.INVISIBLE);
		}
		currentSelectedimgCount = list.size();
		picPreviewList.clear();
		for (int i = 0; i < views.length; i++) {
			if (i < list.size() && list.get(i) != null) {
				UpLoadTag utag = list.get(i);
				if (utag != null) {
					views[i].setTag(utag);//查看图片 对应照片的状态（有没有上传，是否显示）
					if (utag.getUrl() != null && !"del".equals(utag.getUrl())) {
						ImageManager.get().show(views[i], utag.getUrl());
						views[i].setVisibility(View.VISIBLE);
						picPreviewList.add("imageManager://" + utag.getUrl());
					}
				}
			} else {
				// At the first empty slot, slot 0 shows the first-click prompt and any later slot
				// shows a camera placeholder with its border. The loop then stops, leaving the
				// remaining slots hidden.
				if (i == 0) {
					rel_firstClickId.setVisibility(View.VISIBLE);
				} else {
					views[i].setImageResource(R.drawable.icon_camer);
					views[i].setVisibility(View.VISIBLE);
					borders[i].setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	}

	private Thread uploadThread;

	/**
	 * Polling with a one-second timeout lets the loop check for interruption at least once a
	 * second while the queue is empty, and an interrupt during the wait ends the loop through the
	 * exception. Paths deleted before their turn are dropped without a request, since decrementDel
	 * has already counted them.
	 */
	public void onUpload() {
		while (!Thread.interrupted()) {
			String imgPath;
			try {
				imgPath = upImgPathQeue.poll(1000, TimeUnit.MILLISECONDS);// 等待1秒
				LogUtils.e(tag, "---onUpload--while--上传---" + imgPath);
				if (imgPath != null && !delPathList.contains(imgPath)) {// 开始上传
					sendRequest(imgPath);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				break;
			}
		}
	}


	private void startThreadToUpLoadPic() {
		uploadThread = new Thread(new Runnable() {
			@Override public void run() {
				onUpload();
			}
		});
		uploadThread.start();
	}

	/**
	 * Runs on the upload thread. A missing or empty cache file is counted as finished through
	 * decrementUp, so it cannot block submission.
	 */
	private synchronized void sendRequest(final String imgPath) {
		if (ImageManager.get().getCacheFile(imgPath).length() <= 0) {// 缓存文件不存在或为空
			decrementUp(imgPath);
			return;
		}
		final RequestParams paramsUpload = new RequestParams(Constant.uploadPicUrl);
		paramsUpload.addHeader("X-Client-Id", Constant.getClient_id());
		paramsUpload.addHeader("X-App-Id", Constant.app_id);
		paramsUpload.addHeader("X-Token", Constant.getToken());
		paramsUpload.setMultipart(true);
		paramsUpload.addBodyParameter("pic", ImageManager.get().getCacheFile(imgPath)); //上传ImageManager缓存中的图片文件

		x.http().request(HttpMethod.POST, paramsUpload, new Callback.CommonCallback<String>() {
			@Override public void onSuccess(String result) {
				if (result != null) {
					try {
						JSONObject json = new JSONObject(result);
						// getString throws when the reply has no "url" field, and that exception
						// is passed to onError, which leads to a single retry.
						String url = json.getString("url");
						if (url != null) {
							upUrlMap.put(imgPath, url);

							decrementUp(imgPath);
							LogUtils.e(tag, "---上传图片--onSuccess---》---taskCount--" + upTaskCount.get() + "--本地path--" + imgPath + "---网络url--" + url);
							cleanProgress(imgPath);
						}
					} catch (JSONException e) {
						onError(e, false);// 没有url的回复按上传失败处理
					}

				}

			}

			@Override public void onError(Throwable ex, boolean isOnCallback) {
				LogUtils.e(tag, "---上传图片--onError---》" + ex + "--imgPath--" + imgPath);
				loadingProgressId.setVisibility(View.GONE);

				// The error text is split at "result:" and the part after it is parsed as JSON to
				// read the server code.
				String[] exMsg = ex.toString().split("result:");
				if (exMsg.length > 1) {
					String json = exMsg[1];
					if (json != null) {
						try {
							// A 412 code starts a re-login. The token receiver only reruns work
							// when tokenFailedRequest is "getChargeStandard", so "upImg" triggers
							// nothing there.
							if (new JSONObject(json).getInt("code") == 412) {
								tokenFailedRequest = "upImg";
								UserAccountUtils.reLogin(TianYueHengBaoXiuActiivity.this);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				//设置图片上传失败
				if (!delPathList.contains(imgPath)) {// 上传错误的就是删除的图片时，就不重传
					// A failed upload of a picture that is still wanted gets one retry with the
					// same request params; the count stays unchanged until that retry ends.
					reUpLoad(paramsUpload, imgPath);
				}
			}

			@Override public void onCancelled(CancelledException cex) {
				LogUtils.e(tag, "---上传图片--onCancelled---》");
			}

			@Override public void onFinished() {
				LogUtils.e(tag, "---上传图片--onFinished---》");

			}
		});
	}

	/**
	 * Removes from every slot frame the progress overlays tagged with this local name, which
	 * covers a picture that drawUI has moved to another slot index.
	 */
	private synchronized void cleanProgress(String path) {
		for (int i = 0; i < framLayout.length; i++) {
			FrameLayout view = framLayout[i];
			if (view != null) {
				for (int j = 0; j < view.getChildCount(); j++) {
					View v = view.getChildAt(j);
					if (v instanceof LinearLayout) {
						LinearLayout proView = (LinearLayout) v;
						if (proView != null && proView.getTag() != null && proView.getTag().equals(path)) {
							view.removeView(proView);
						}
					}
				}
			}
		}

	}

	/**
	 * The single retry. Success is handled exactly like a first-time success. Failure counts the
	 * picture as finished through decrementDel, since no URL is stored, then clears its slot on
	 * the main thread, repacks the slots and shows a toast.
	 */
	private synchronized void reUpLoad(final RequestParams params, final String imgPath) {
		x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
			@Override public void onSuccess(String result) {
				LogUtils.e(tag, "---重传图片--onSuccess---》" + result);
				if (result != null) {
					try {
						JSONObject json = new JSONObject(result);
						String url = json.getString("url");
						if (url != null) {
							upUrlMap.put(imgPath, url);

							decrementUp(imgPath);
							LogUtils.e(tag, "---重传图片--onSuccess---》---taskCount--" + upTaskCount.get() + "--本地path--" + imgPath + "---网络url--" + url);
							cleanProgress(imgPath);
						}
					} catch (JSONException e) {
						onError(e, false);// 没有url的回复按上传失败处理
					}

				}
			}

			@Override public void onError(Throwable ex, boolean isOnCallback) {
				LogUtils.e(tag, "---重传图片--onError---》" + ex);
				decrementDel(imgPath);
				handler.post(new Runnable() {
					@Override public void run() {
						clearImage(imgPath);
						cleanProgress(imgPath);
					}
				});
			}

			@Override public void onCancelled(CancelledException cex) {
				LogUtils.e(tag, "---重传图片--onCancelled---》");
			}

			@Override public void onFinished() {
				LogUtils.e(tag, "---重传图片--onFinished---》");

			}
		});
	}
	/**
	 * Marks every slot holding this path as empty, then drawUI repacks the slots so no gap is
	 * left.
	 */
	private synchronized void clearImage(String imgPath) {
		for (int i = 0; i < views.length; i++) {
			UpLoadTag uTag = (UpLoadTag) views[i].getTag();
			if (uTag.getUrl() != null && uTag.getUrl().equals(imgPath)) {
				uTag.setUrl("del");
				uTag.setStatus(0);
				views[i].setImageResource(R.drawable.loadingpic);
			}
		}
		drawUI();
		Toast.makeText(this, "上传失败！", Toast.LENGTH_SHORT).show();
	}

	private ArrayList<String> mSelectPath;// 保存所选择图片的本地路径

	/**
	 * Sends the tapped image's index in picPreviewList as "position". The preview result returns
	 * under DEL_REQUEST with the paths of deleted images.
	 */
	public void showBig(String path) {
		// A no-op listener is set on the preview's static field before launching it. If the path
		// is not found in picPreviewList, no "position" extra is sent.
		PicPreviewActivity.right_listener = new View.OnClickListener() {
			@Override public void onClick(View view) {
			}
		};
		Intent intent = new Intent(this, PicPreviewActivity.class);
		for (int i = 0; i < picPreviewList.size(); i++) {
			if (("imageManager://" + path).equals(picPreviewList.get(i))) {
				intent.putExtra("position", i);
			}
		}
		intent.putStringArrayListExtra("picList", picPreviewList);
		startActivityForResult(intent, DEL_REQUEST);
	}
	// ------------------------图片选择-----------------------------▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲
	/**
	 * 收费标准
	 */
	private void getChargeStandard() {
		String url = String.format(Constant.baoxiuPriceUrl, Constant.getCommunityGuid());
		LogUtils.e(tag, "----执行网络请求收费标准--" + url);
		CommonHttpRequest.get().requestDataGet(url, false, new CommonHttpRequest.RequestCallBack() {
			@Override public void onError(HttpErrorResult result) {
				LogUtils.e(tag, "----执行网络请求收费标准-onError-" + result);
				rel_chargeStandardId.setVisibility(View.GONE);
			}

			@Override public void onSuccess(String resultString) {
				LogUtils.e(tag, "----执行网络请求收费标准-onSuccess-" + resultString);
				rel_chargeStandardId.setVisibility(View.VISIBLE);
			}

			@Override public void onCancelled(String resultString) {
			}

			@Override public void onFinished() {
			}
		});

	}

	/**
	 * 提交报修
	 */
	private synchronized void submitBaoXiu() {
		handler.post(new Runnable() {
			@Override public void run() {
				loadingProgressId.setVisibility(View.VISIBLE);
			}
		});
		String baoxiuUrl = Constant.baoxiuUrl;
		String body = null;
		try {
			JSONObject json = new JSONObject();
			// 最多4张图片，解析网络路径
			reportPics = "" ;
			Set<String> set = upUrlMap.keySet();
			for (String key : set) {
				if (!delPathList.contains(key)) {
					reportPics += upUrlMap.get(key) + ",";
				}
			}
			if (reportPics != null && !"".equals(reportPics)) {
				json.put("reportPics", reportPics.substring(0, reportPics.length() - 1));
				LogUtils.e(tag, "---报修接口---reportPics--" + reportPics.substring(0, reportPics.length() - 1));
			}
			json.put("userName", edt_nameId.getText().toString().trim());
			json.put("description", edt_baxoiuInfoId.getText().toString().trim());
			json.put("userMobile", edt_phoneId.getText().toString().trim());
			if (!isRenZheng) {
				json.put("building", edt_buildNumId.getText().toString().trim());
				json.put("house", edt_addressNumId.getText().toString().trim());
				if (edt_unitNumId.getText().toString().trim() != null) {
					json.put("unit", edt_unitNumId.getText().toString().trim());
				}
			} else {
				json.put("houseGuid", Constant.getHouseGuid());
			}
			json.put("communityGuid", Constant.getCommunityGuid());
			json.put("type1Id", "" + type1Id);
			json.put("type2Id", "" + type2Id);
			if (type3Id!=-1){
				json.put("type3Id", "" + type3Id);
			}

			LogUtils.e("baoxiu", "---****---type1Id---" + type1Id + "--type2Id-->" + type2Id+"--type3Id-->"+type3Id);

			// With a chosen time, the first 10 characters and everything from index 14 are joined
			// by a space and followed by ":00", so characters 10 to 13 are dropped.
			String appointment = edText_timeId.getText().toString().trim();
			if (!appointment.equals("请选择预约时间（可不选）")) {
				json.put("appointment", appointment.substring(0, 10) + " " + appointment.substring(14, appointment.length()) + ":00");
				LogUtils.e(tag, "---报修接口---baoxiuUrl--" + baoxiuUrl + "-- Constant.getCommunity_guid()--" + Constant.getCommunityGuid()
					+ "====预约时间---》" + appointment.substring(0, 10) + " "
					+ appointment.substring(14, appointment.length()) + ":00"+"---type1Id-->"+type1Id+"---type2Id-->"+type2Id+"---type3Id--"+type3Id);
			}
			body = json.toString();
		} catch (Exception e1) {
		}
		LogUtils.e(tag, "报修--body-->" + body);
		// Success interrupts the submit thread and sets result code 888 with isBaoXiuUp. It then
		// broadcasts "Evaluated", opens the list screen passing on fromWhere, and finishes.
		// Failure hides the loading view and re-enables the button; code "412" shows the server
		// message and interrupts the submit thread.
		BaoXiuUtils.commitBaoXiu(body, new BaoXiuUtils.BaoXiuCommonCallBack() {
			@Override public void onSuccess(String resultString) {
				loadingProgressId.setVisibility(View.GONE);
				LogUtils.e(tag, "---报修接口---onSuccess--" + resultString);
				if (resultString != null) {
					submitThread.interrupt();// 提交成功时，终止等待上传的线程
					setResult(888, new Intent().putExtra("isBaoXiuUp", true));// 让报修列表刷新数据
					sendBroadcast(new Intent("Evaluated"));// 发送广播
					Intent intent = new Intent(TianYueHengBaoXiuActiivity.this, TianYueHengBaoXiuListActivity.class);
					if (fromWhere != null) {
						intent.putExtra("fromWhere", fromWhere);
					}
					startActivity(intent);
					finish();
				}
			}

			@Override public void onError(HttpErrorResult result) {
				LogUtils.e(tag, "---报修接口---onError--" + result.toString());

				loadingProgressId.setVisibility(View.GONE);
				btn_commitId.setEnabled(true);
				if ("412".equals(result.getCode())) {
					String errorMsg = result.getMessage();
					if (errorMsg != null) {
						Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
					}
					submitThread.interrupt();// 当412时，终止等待上传的线程
				} else {
					toast(result.getMessage());
				}
			}

		});
	}

	/**
	 * 点击检测有无错误
	 */
	private boolean detection() {
		String name = edt_nameId.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(TianYueHengBaoXiuActiivity.this, "请输入您的姓名！", Toast.LENGTH_SHORT).show();
			return true;
		}
		String phone = edt_phoneId.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(TianYueHengBaoXiuActiivity.this, "请输入联系电话！", Toast.LENGTH_SHORT).show();
			return true;
		}
		if (!isRenZheng) {
			String buiding = edt_buildNumId.getText().toString().trim();
			if (TextUtils.isEmpty(buiding)) {
				Toast.makeText(TianYueHengBaoXiuActiivity.this, "请输入楼栋号！", Toast.LENGTH_SHORT).show();
				return true;
			}
			String address = edt_addressNumId.getText().toString().trim();
			if (TextUtils.isEmpty(address)) {
				Toast.makeText(TianYueHengBaoXiuActiivity.this, "请输入门牌号！", Toast.LENGTH_SHORT).show();
				return true;
			}
		}
		if(type1Id==-1){
			Toast.makeText(TianYueHengBaoXiuActiivity.this, "请选择报修分类！", Toast.LENGTH_SHORT).show();
			return true;
		}
		if(hasSecondType&&type2Id==-1){
			Toast.makeText(TianYueHengBaoXiuActiivity.this, "请选择报修类型！", Toast.LENGTH_SHORT).show();
			return true;
		}

		String baoxiuinfo = edt_baxoiuInfoId.getText().toString().trim();// edt_baxoiuInfoId有提示，因此不能设置null判断
		if (TextUtils.isEmpty(baoxiuinfo)) {
			Toast.makeText(TianYueHengBaoXiuActiivity.this, "请输入报修详情！", Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}
	/**
	 * Inflates a fresh cell on every call and tags it with its RepairType, which the grid click
	 * listeners read. Mode 1 or 2 pre-highlights item 0, in its "has more" form when that item's
	 * next level (second for mode 1, third for mode 2) is non-null; mode 0 highlights nothing.
	 */
	class GridViewAdapter extends BaseAdapter{

		private List<RepairType> data;
		private int selectedPosition;//0无，1第一级默认选中，2第二级默认选中
		public GridViewAdapter(int selectedPosition,List<RepairType> data) {
			this.selectedPosition = selectedPosition;
			this.data = data;
		}

		@Override public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override public Object getItem(int position) {
			return data.get(position);
		}

		@Override public long getItemId(int position) {
			return position;
		}

		@Override public View getView(int position, View convertView, ViewGroup parent) {
			TextView btn_typeNameId = (TextView) LayoutInflater.from(TianYueHengBaoXiuActiivity.this)
				.inflate(R.layout.item_gridview, null);
			btn_typeNameId.setText(data.get(position).getTypeNmae());
			btn_typeNameId.setTag(data.get(position));
			if(selectedPosition==1&&position==0){
				if(data.get(0).getRepairType2()!=null){//有下一级分类
					btn_typeNameId.setBackgroundResource(R.drawable.back_selected_and_has_more);
				}else{//单击选中
					btn_typeNameId.setBackgroundResource(R.drawable.back_selected);
				}
			}
			if(selectedPosition==2&&position==0){
				if(data.get(0).getRepairType3()!=null){//有下一级分类
					btn_typeNameId.setBackgroundResource(R.drawable.back_selected_and_has_more);
				}else{//单击选中
					btn_typeNameId.setBackgroundResource(R.drawable.back_selected);
				}
			}
			return btn_typeNameId;
		}
	}
	/**
	 * Fires on the "tokenRefreshed" broadcast and reruns the charge-standard request only if that
	 * request is the one recorded as failed.
	 */
	class ToKenRefreshReveiver extends BroadcastReceiver {
		@Override public void onReceive(Context context, Intent intent) {
			LogUtils.e(tag, "ToKenRefreshReveiver");
			if ("getChargeStandard".equals(tokenFailedRequest)) {
				getChargeStandard();
			}
		}
	}
	private void showPopoPhone() {
		// The capture path is picked once: the external cache directory when an SD card exists and
		// the call succeeds, otherwise the internal cache, with "temp" and the current time
		// appended.
		if (filePath == null) {
			if (ImageManager.ExistSDCard()) {
				try {//使用应用外部缓存文件夹
					filePath = getExternalCacheDir().getAbsolutePath() + "temp"+System.currentTimeMillis();
				} catch (Exception e) {//getExternalCacheDir()可能返回null
				}
			}

			if (filePath == null) {//外部缓存不可用时使用应用内部缓存
				filePath = getCacheDir().getAbsolutePath() + "temp"+System.currentTimeMillis();
			}
		}

		dialog = new AlertDialog.Builder(this).create();
		dialog.show();

		Window window = dialog.getWindow();
		View view = getLayoutInflater().inflate(R.layout.pop_pone_2, null);
		view.findViewById(R.id.layout).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				dialog.dismiss();
			}
		});

		window.setContentView(view);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		Button pic_btn_xc = (Button) window.findViewById(R.id.pic_btn_xc);
		Button pic_btn_pz = (Button) window.findViewById(R.id.pic_btn_pz);
		Button chooseOK_btn = (Button) window.findViewById(R.id.chooseOK_btn);
		TextView tv = (TextView) window.findViewById(R.id.text);

		int count = 0;
		for (int i = 0; i < views.length; i++) {
			UpLoadTag uTag = (UpLoadTag) views[i].getTag();
			if (uTag.getUrl() != null && !"del".equals(uTag.getUrl())) {
				count++;
				LogUtils.e(tag, "---****--i---" + i + "---count--" + count + "--uTag.getUrl()--" + uTag.getUrl());
			}
		}
		// The filled slots are counted. Example: 3 filled slots leave "还可以上传1张".
		tv.setText("您还可以上传" + (4 - count) + "张照片");
		chooseOK_btn.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				dialog.dismiss();

			}
		});
		// ---------------------相机拍照---------------------------
		pic_btn_pz.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
					// Because filePath is reused, the previous capture is deleted before the
					// camera writes a new one there.
					if(filePath!=null){// 删除上一次拍照的图片
						File f = new File(filePath);
						if (f.exists() && !filePath.isEmpty()) {
							f.delete();
						}
					}
					dialog.dismiss();

				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath)));// 指定拍照图片的保存路径
				startActivityForResult(intent, CAPTURE_CODE);
				isTakePhoto = true;// 标记拍照过-防止其他行为
			}
		});
		// ---------------------本地相册选取---------------------------
		pic_btn_xc.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				dialog.dismiss();

				int selectedImgCount = 0;
				for (int i = 0; i < views.length; i++) {
					UpLoadTag uTag = (UpLoadTag) views[i].getTag();
					if (uTag.getUrl() != null && !"del".equals(uTag.getUrl())) {//代表imag有图片
						selectedImgCount++;
						Log.e(tag, "---****-----selectedImgCount--" + selectedImgCount);
					}
				}
				// Limits the gallery to the free slots. Example: one filled slot gives 3, and none
				// filled gives 4.
				if (selectedImgCount == 0) {
					selectedImgCount = 4;
				} else {
					selectedImgCount = 4 - selectedImgCount;
				}
				Intent intent = new Intent(getApplicationContext(), MultiImageSelectorActivity.class);
				// whether show camera
				intent.putExtra("show_camera", false);
				// max select image amount
				intent.putExtra("max_select_count", selectedImgCount);
				// select mode: multi
				intent.putExtra("select_count_mode", 1);
				startActivityForResult(intent, IMAGE_CODE);

			}
		});
	}

	/**
	 * Stops the upload thread and any waiting submit thread, and unregisters the receiver. It then
	 * deletes every .jpg in ImageManager's cache directory, which includes all the timestamp-named
	 * pictures saved by this screen.
	 */
	@Override protected void onDestroy() {
		uploadThread.interrupt();
		if(submitThread!=null){
			submitThread.interrupt();
		}
		unregisterReceiver(receiver);
		super.onDestroy();
		//页面销毁时，删除缓存文件夹下的jpg写结尾的文件
		File[] files = ImageManager.get().getCacheDir().listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].getName().endsWith(".jpg")) {
				files[i].delete();
			}
		}
	}

	/**
	 * After the preview reports a deletion, repacks the slots once and resets the flag so later
	 * resumes do nothing.
	 */
	@Override protected void onResume() {
		super.onResume();
		LogUtils.e(tag,"---****-onResume-hasDel.get()--"+hasDel.get());
		if (hasDel.get()) {
			drawUI();
			hasDel.getAndSet(false);
			LogUtils.e(tag, "---****--onResume--");
		}
	}

}
