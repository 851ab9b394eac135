/*
 * Shows the signed-in user's profile and lets them replace the avatar with a camera shot or a
 * gallery pick. onActivityResult loads the pick into the static avatarBitmap, shrunk and turned
 * upright, and sends it to CropperActivity with request 1114. When the crop comes back, that same
 * method resamples it and calls uploadHeadImage, which asks before upload writes the bitmap to a
 * JPEG file and posts it. On success the new avatar URL is stored; on cancel or error the old icon
 * is shown again and the bitmap is recycled. The camera writes to filePath, which initData sets.
 */
package com.android.silin.activitys;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.silin.CommonHttpRequest;
import com.android.silin.Constant;
import com.android.silin.beans.HttpErrorResult;
import com.android.silin.beans.TO_User;
import com.android.silin.fragment.MyFragment;
import com.android.silin.utils.BitmapUtil;
import com.android.silin.utils.DialogBuildUtils;
import com.android.silin.utils.ImageManager;
import com.android.silin.utils.LogUtils;
import com.android.silin.utils.StringUtils;
import com.android.silin.views.RoundmageView;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.silinkeji.dongya.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@NBSInstrumented
public class PersonSetActivity extends BaseActivity {

    /**
     * Log tag, also used from inside the upload callback.
     */
    public static String tag = "PersonSetActivity";
    @ViewInject(R.id.tv_main_back)
    private TextView tv_head_back;
    @ViewInject(R.id.tv_rightId)
    private TextView tv_head_function;
    @ViewInject(R.id.tv_main_title)
    private TextView tv_main_title;
    @ViewInject(R.id.lin_nickname)
    private LinearLayout user_nickname;
    @ViewInject(R.id.lin_password)
    private LinearLayout alter_password;
    @ViewInject(R.id.tv_user_tel)
    private TextView tv_user_tel;


    @ViewInject(R.id.tv_user_nickname)
    private TextView tv_user_nickname;

    // 头像
    @ViewInject(R.id.user_icon_img) private RoundmageView user_icon_img;

    @ViewInject(R.id.user_icon) private LinearLayout user_icon;
    /**
     * onActivityResult never compares against this: any request other than 1114 that returns
     * RESULT_OK takes the same branch, and the camera and gallery cases are told apart only by
     * whether data is null.
     */
    protected static final int CAPTURE_CODE = 1;

    /**
     * Kept as a field so the chooser's inner button listeners can dismiss it.
     */
    private AlertDialog dialog;

    /**
     * Built once in initData; the upload confirm shows it and both upload callbacks dismiss it.
     */
    private Dialog progressDialog;


    private String filePath;// 拍摄照片路径
    /**
     * Request code for the gallery pick.
     */
    private int IMAGE_CODE = 0;// 相册选取返回码

    @Override
    public int initLayoutView() {
        return R.layout.person_set;
    }

    @Override
    public void initViewListener() {
        tv_head_back.setOnClickListener(this);
        tv_head_function.setOnClickListener(this);
        user_nickname.setOnClickListener(this);
        alter_password.setOnClickListener(this);
        user_icon.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Each handler is wrapped in a tracing enter/exit pair; the exit call must still be
        // reached after the switch.
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()) {

            case R.id.tv_main_back:
                finish();
                break;
            case R.id.user_icon: // 更换头像
                showPopoPhone();
                break;
            case R.id.lin_nickname:
                // The nickname is edited in another activity; onResume calls refreshName, so the
                // new name appears on return.
                Intent intent_Nickname = new Intent(PersonSetActivity.this, UpdateNicknameActivity.class);
                startActivity(intent_Nickname);
                break;
            case R.id.lin_password:
                Intent intent = new Intent(PersonSetActivity.this, UpdatePasswordActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void initData() {
        tv_main_title.setText("个人设置");

        // Binds the stored avatar before any pick can replace it.
        showIcon();
        progressDialog = new DialogBuildUtils(PersonSetActivity.this, DialogBuildUtils.DialogStyle.ProgressDialog).setTitle("提示").setMessage("正在加载...").create();
        // 新建照片路径
        if (ImageManager.ExistSDCard()) {
            try {
                // "temp" is appended with no separator, so the path names a sibling of the cache
                // directory, e.g. ".../cache" becomes ".../cachetemp".
                filePath = getExternalCacheDir().getAbsolutePath() + "temp";
            } catch (Exception e) {
                filePath = getCacheDir().getAbsolutePath() + "temp";
            }
        } else {
            filePath = getCacheDir().getAbsolutePath() + "temp";
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so edits made in the nickname screen show on return.
        refreshName();
    }

    private void showPopoPhone() {
        // The dialog is shown first, and its window content is then replaced with the pop_pone
        // layout.
        dialog = new AlertDialog.Builder(PersonSetActivity.this).create();
        dialog.show();

        Window window = dialog.getWindow();
        View view = getLayoutInflater().inflate(R.layout.pop_pone, null);
        // A tap on the outer layout closes the chooser.
        view.findViewById(R.id.layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                dialog.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        window.setContentView(view);
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        Button pic_btn_xc = (Button) window.findViewById(R.id.pic_btn_xc);
        Button pic_btn_pz = (Button) window.findViewById(R.id.pic_btn_pz);
        // This button only closes the chooser.
        Button chooseOK_btn = (Button) window.findViewById(R.id.chooseOK_btn);
        chooseOK_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                dialog.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        pic_btn_pz.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                dialog.dismiss();
                // The camera writes its full-size image to filePath; when the result carries no
                // data, onActivityResult reads that file.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(filePath)));
                startActivityForResult(intent, CAPTURE_CODE);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        pic_btn_xc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                dialog.dismiss();
                // The gallery returns a content Uri in data, which onActivityResult resolves to a
                // file path.
                Intent picture = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(picture, IMAGE_CODE);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

    }

    /**
     * Re-encodes the bitmap as JPEG at quality 100 into memory so BitmapFactory can decode it
     * again; each call compresses afresh, giving a fresh stream per decode pass.
     */
    public InputStream bitmapToInputStream(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return new ByteArrayInputStream(baos.toByteArray());
    }

    /**
     * Static holder of the bitmap being picked, cropped and uploaded. Every reassignment first
     * recycles the previous one; an uploaded one, still shown, is let go unrecycled.
     */
    public static Bitmap avatarBitmap = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {

            // 1114 is the request code given to CropperActivity.startActivity below, so this
            // branch handles the crop result.
            if (requestCode == 1114) {
                Bitmap bitmap;
                //判断是否有裁剪后的图片
                if (resultCode == RESULT_OK && CropperActivity.croppedImage != null) {
                    bitmap = CropperActivity.croppedImage;
                } else {
                    return;
                }


                // Two decode passes: bounds only, then sampled. A 400x300 crop gives ratios 3 and
                // 4, so the sample size is 3, which the decoder rounds down to a power of two, 2,
                // giving 200x150.
                InputStream boundsStream = bitmapToInputStream(bitmap);
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                NBSBitmapFactoryInstrumentation.decodeStream(boundsStream, null, opts);
                opts.inSampleSize = calculateInSampleSize(opts, 100, 100);
                opts.inJustDecodeBounds = false;
                // A second stream is needed because the bounds pass consumed the first.
                InputStream sampledStream = bitmapToInputStream(bitmap);
                // The bitmap being replaced, the uncropped one handed to the cropper, is recycled
                // before the new one is stored.
                if (avatarBitmap != null && !avatarBitmap.isRecycled()) {
                    avatarBitmap.recycle();
                    avatarBitmap = null;
                }
                avatarBitmap = NBSBitmapFactoryInstrumentation.decodeStream(sampledStream, null, opts);
                uploadHeadImage();
            } else if (resultCode == RESULT_OK) {
                if (data != null) {
                    Uri selectedImage = data.getData();

                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    // Resolves the content Uri to a file path through the DATA column; a null
                    // cursor throws, and the outer catch ends the method silently.
                    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();

                    String picturePath = cursor.getString(columnIndex);
                    cursor.close();
                    // An empty path skips loading, so no new bitmap is made.
                    if (!StringUtils.isEmpty(picturePath)) {
                        initChooseImage(picturePath);
                    }
                } else {
                    initChooseImage(filePath);
                }
                // Only a live bitmap is sent to the cropper; its result comes back through the
                // 1114 branch.
                if (avatarBitmap != null && !avatarBitmap.isRecycled()) {
                    CropperActivity.startActivity(this, 1114, avatarBitmap);
                }

            }
        } catch (Exception e) {

        }
    }


    // 按规定的比例缩放图片
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Divides each side by its target and rounds, then keeps the smaller ratio, so both sides
        // stay near or above the target. For example, 250x1000 against 100x100 gives height 10 and
        // width round(2.5) = 3, so the result is 3.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // Images within both limits keep a sample size of 1.
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽度和目标宽度的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }


    /**
     * Binds the stored avatar URL through the image loader with circle options, or the bundled
     * default asset when none is stored.
     */
    public void showIcon() {

        if (!StringUtils.isEmpty(Constant.getAvatar())) {
            x.image().bind(user_icon_img, Constant.getAvatar(), BitmapUtil.circleImageOptions);
        } else {
            x.image().bind(user_icon_img, "assets://activity_myinformation_headimg.png", BitmapUtil.circleImageOptions);

        }
    }

    /**
     * Recycles the old bitmap, loads a shrunk copy of the file, then turns it upright by the
     * degree read from the picture.
     */
    private void initChooseImage(String path) {
        if (avatarBitmap != null && !avatarBitmap.isRecycled()) {
            avatarBitmap.recycle();
            avatarBitmap = null;
        }
        avatarBitmap = getImageSize(path);
        int degree = BitmapUtil.readPictureDegree(path);
        if (degree != 0) {
            // Rotating makes a new bitmap, so the unrotated one is recycled and replaced.
            Bitmap rotated = BitmapUtil.rotateBitmap(avatarBitmap, degree);
            if (avatarBitmap != null && !avatarBitmap.isRecycled()) {
                avatarBitmap.recycle();
                avatarBitmap = null;
            }
            avatarBitmap = rotated;
        }


    }

    public Bitmap getImageSize(String imageUrl) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // 返回为空
        Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeFile(imageUrl, options);
        options.inJustDecodeBounds = false;
        int w = options.outWidth;
        int h = options.outHeight;
        // Limits are 720 wide for landscape and 1080 high for portrait. A 3000x2000 image gives
        // 3000/720 = 4, i.e. 750x500, while 2000x3000 gives 3000/1080 = 2, i.e. 1000x1500. Square
        // images (w == h) scale by width like landscape ones.
        int W = 720;
        int H = W * 3 / 2;
        int be = 1;// be=1表示不缩放
        if (w >= h && w > W) {// 如果宽度大的话根据宽度固定大小缩放
            be = options.outWidth / W;
        } else if (w < h && h > H) {// 如果高度高的话根据高度固定大小缩放
            be = options.outHeight / H;
        }
        if (be <= 0) {
            be = 1;
        }
        options.inSampleSize = be;// 设置缩放比例
        options.inDither = false;
        // RGB_565 uses 2 bytes per pixel instead of 4, so a 750x500 image takes about 750 KB
        // instead of 1.5 MB.
        options.inPreferredConfig = Bitmap.Config.RGB_565;// 降低图片从ARGB888到RGB565
        // If decoding throws, the null left by the bounds pass is returned.
        try {
            bitmap = NBSBitmapFactoryInstrumentation.decodeFile(imageUrl, options);
        } catch (Exception e) {

        }
        return bitmap;
    }


    /**
     * Writes a quality-100 JPEG named name + ".jpg" into the app's internal files directory,
     * replacing any earlier one. The File is returned even when writing failed, so it may be
     * missing or partial.
     */
    private File persistImage(Bitmap bitmap, String name) {
        File filesDir = getFilesDir();
        File imageFile = new File(filesDir, name + ".jpg");

        OutputStream os;
        try {
            os = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            os.close();
        } catch (Exception e) {

        }
        return imageFile;
    }

    private void uploadHeadImage() {
        // Shows the candidate image at once, before the user decides whether to upload.
        user_icon_img.setImageBitmap(avatarBitmap);

        new DialogBuildUtils(PersonSetActivity.this, DialogBuildUtils.DialogStyle.HintBtnDialog).setTitle("提示").setMessage("是否上传头像？").setLeftButton("上传", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // The progress dialog goes up before the request starts; both callbacks take it
                // down.
                progressDialog.show();
                upload();
                NBSEventTraceEngine.onClickEventExit();
            }
        }).setRightButton("取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // The view lets go of the bitmap and is rebound to the stored avatar before the
                // bitmap is recycled.
                user_icon_img.setImageBitmap(null);
                showIcon();
                BitmapUtil.recycled(avatarBitmap);
                avatarBitmap = null;
                NBSEventTraceEngine.onClickEventExit();
            }
        }).create().show();

    }


    private void upload() {
        // The fixed name means each upload overwrites the same file.
        File file = persistImage(avatarBitmap, "baoxiuBitmap");

        // Posts the file as the form field "avatar" to Constant.userAvatarUrl.
        CommonHttpRequest.get().requestUploadImage(Constant.userAvatarUrl, "avatar", file, new CommonHttpRequest.UpLoadImgCallback() {
            @Override
            public void onSuccess(String resultString) {
                progressDialog.dismiss();
                if (resultString != null) {
                    TO_User to = JSON.parseObject(resultString, TO_User.class);
                    if (to != null) {
                        // Appending the current milliseconds makes the stored URL new after every
                        // upload, even when the server returns the same path.
                        Constant.getUser().user.avatar = to.user.avatar + "?time=" + System.currentTimeMillis();
                        // Writes the changed user back through the store's setter.
                        Constant.setUser(Constant.getUser());
                        LogUtils.e(PersonSetActivity.tag, "上传头像成功2！--》：" + Constant.getUser().user.avatar);
                        toast("上传成功！");
                        // user_icon_img still displays the bitmap: avatarBitmap lets go of it
                        // without recycling it, so the next pick does not recycle what is shown.
                        avatarBitmap = null;
                        // The fragment is refreshed only while its static instance is set.
                        if(MyFragment.instance!=null)
                            MyFragment.instance.refreshUserAvatar();

                    }
                }
            }

            @Override
            public void onError(HttpErrorResult errorResult) {
                progressDialog.dismiss();
                // The icon lets go of the bitmap and is rebound before the bitmap is recycled.
                user_icon_img.setImageBitmap(null);
                showIcon();
                toast("头像修改失败,请重试..");
                BitmapUtil.recycled(avatarBitmap);
                avatarBitmap = null;
            }
        });
    }

    /**
     * Fills the nickname and phone from the stored user and mobile number, showing empty text when
     * either is missing.
     */
    public void refreshName() {
        LogUtils.e(tag, "昵称--》" + (Constant.getUser() != null ? Constant.getUser().user.nickName : null));
        if (Constant.getUser() != null && Constant.getUser().user.nickName != null) {
            tv_user_nickname.setText(Constant.getUser().user.nickName);
        } else {
            tv_user_nickname.setText("");
        }

        if (Constant.getMobile() != null) {
            tv_user_tel.setText(Constant.getMobile());
        } else {
            tv_user_tel.setText("");
        }
    }
}
