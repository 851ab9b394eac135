/*
 * Checks with a server whether the installed app version is current, and if it is not, offers a
 * dialog that downloads the new APK to external storage and opens it with the package installer.
 * checkAppVersion posts the platform, app id and version to Constant.appVersionUrl. When the reply
 * says the version is not the latest, it stores the download url in apkUrl and calls
 * showDownloadDialog, which is throttled to every two days for optional automatic checks.
 * Confirming starts a background thread that streams the file and posts progress and completion
 * messages to mHandler, which updates the bar and calls installApk on the handler's thread. The
 * static mContext set by each constructor is shared by every instance and by getVersionName, so an
 * instance must be built before that static method is called.
 */
package com.android.silin.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.silin.CommonHttpRequest;
import com.android.silin.Constant;
import com.android.silin.beans.HttpErrorResult;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.silinkeji.dongya.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented()
public class VersionUpdateUtils {

    /**
     * Path the download thread writes to and installApk reads from; it lies inside savePath, so
     * both must be changed together.
     */
    private static final String saveFileName = "/sdcard/silinversion/silinCommunity.apk";
    /**
     * 下载保存目录
     */
    private static final String savePath = "/sdcard/silinversion/";
    /**
     * 保存url
     */
    private String apkUrl;
    private String content;

    /**
     * Assigned only in showDownloadDialog; DOWN_UPDATE messages dereference it, so progress
     * messages assume the dialog has been built.
     */
    private ProgressBar mProgress;
    private Dialog downloadDialog;
    /**
     * Static, so each constructor call replaces the context for all instances and for
     * getVersionName.
     */
    public static Context mContext;
    /**
     * 表示是否取消下载
     */
    private volatile boolean interceptFlag = false;
    /**
     * What codes for mHandler: DOWN_UPDATE copies progress to the bar, DOWN_OVER starts the
     * install.
     */
    private static final int DOWN_UPDATE = 1;
    private static final int DOWN_OVER = 2;
    /**
     * Percentage written by the download thread and read by mHandler on the UI side.
     */
    private int progress;
    private Thread downLoadThread;

    public VersionUpdateUtils(Context mContext, String apkUrl,
                              String content) {
        this.mContext = mContext;
        this.apkUrl = apkUrl;
        this.content = content;
    }

    public VersionUpdateUtils(Context mContext) {
        this.mContext = mContext;
    }
    /**
     * 安装apk
     */
    private void installApk() {
        // Does nothing if no file has been downloaded, so a cancelled or failed download never
        // reaches the installer.
        File apkfile = new File(saveFileName);

        if (!apkfile.exists()) {

            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                "application/vnd.android.package-archive");
        mContext.startActivity(i);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object, so
     * instances must be created on the main thread for the view updates here to be legal.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_UPDATE:
                    mProgress.setProgress(progress);
                    break;
                case DOWN_OVER:
                    installApk();
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * 下载弹框提示
     */

    private void showDownloadDialog(boolean isSupport,String latestVersionName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.myDialogTheme);
        View v = LayoutInflater.from(mContext).inflate(R.layout.progress,null);
        mProgress = (ProgressBar) v.findViewById(R.id.progress);
        builder.setView(v);

        final TextView tv_lin = (TextView) v.findViewById(R.id.tv_lin);
        final TextView tv_vContentId = (TextView) v.findViewById(R.id.tv_vContentId);
        final TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
        // isSupport false means a forced update, so the server-independent message text is
        // replaced with a fixed string.
        if (!isSupport){
            tv_vContentId.setText("\u60a8\u5f53\u524d\u4f7f\u7528\u7684\u7248\u672c\u8fc7\u4f4e\uff0c\u8bf7\u66f4\u65b0\u81f3\u6700\u65b0\u7248\u672c\u3002");
        }
        Button  btn_ok = (Button) v.findViewById(R.id.btn_ok);
        Button  btn_cancle = (Button) v.findViewById(R.id.btn_cancle);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Confirm hides itself and the divider, shows the bar, and downloads from apkUrl,
                // which checkAppVersion stores before showing this dialog.
                mProgress.setVisibility(View.VISIBLE);
                v.setVisibility(View.GONE);
                tv_lin.setVisibility(View.GONE);
                tv_vContentId.setText("\u66f4\u65b0\u81f3: "+latestVersionName);
                tv_title.setText("\u6b63\u5728\u4e0b\u8f7d...");
                downloadApk(apkUrl);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Setting interceptFlag makes the running download thread stop after its current
                // chunk; for a forced update the process exits, so the outdated app cannot keep
                // running.
                downloadDialog.dismiss();
                interceptFlag = true;
                //强制更新情况
                if (!isSupport){
                    System.exit(0);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        downloadDialog = builder.create();
        //禁止触摸屏幕以外的地方 取消弹框
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.show();
        //调整对话框大小
        setDialogWindowAttr(downloadDialog);
    }

    /**
     * 下载新的APK
     */
    private void downloadApk(String apkUrls) {
        // A null url starts nothing; interceptFlag is reset first so that an earlier cancel does
        // not stop the new download immediately.
        if (apkUrls != null) {
            interceptFlag = false;
            downLoadThread = new Thread(mdownApkRunnable);
            downLoadThread.start();
        }
    }

    private Runnable mdownApkRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                URL url = new URL(apkUrl);
                HttpURLConnection conn = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());
                conn.connect();
                // getContentLength gives the total size in bytes used as the denominator for
                // progress, or -1 when the server does not send one.
                int length = conn.getContentLength();
                InputStream is = conn.getInputStream();
                File file = new File(savePath);
                // mkdir creates only the last path level, so the parent directory must already
                // exist.
                if (!file.exists()) {
                    file.mkdir();
                }
                File apkFile = new File(saveFileName);
                FileOutputStream fos = new FileOutputStream(apkFile);
                int count = 0;
                byte[] buf = new byte[1024];
                while (true) {
                    // Reads up to 1024 bytes per pass; for example, with length 2048 the first
                    // full read gives count 1024 and progress (1024/2048)*100 = 50.
                    int numread = is.read(buf);
                    count += numread;
                    progress = (int) (((float) count / length) * 100);
                    // 更新进度
                    mHandler.sendEmptyMessage(DOWN_UPDATE);
                    // A non-positive read marks end of stream, so DOWN_OVER is posted only when
                    // the whole body has been read, never after a cancel.
                    if (numread <= 0) {
                        // 下载完成-触发安装
                        mHandler.sendEmptyMessage(DOWN_OVER);
                        break;
                    }
                    fos.write(buf, 0, numread);
                    LogUtils.e("version", "--\u7248\u672c\u66f4\u65b0\u68c0\u67e5--\u4e0b\u8f7dapk-numread--\u300b" + numread + "--buf.length-->" + buf.length);
                    // Checked after each written chunk; a cancelled download leaves a partial file
                    // at saveFileName and posts no DOWN_OVER.
                    if (interceptFlag) {
                        break;
                    }
                }
                fos.close();
                is.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Returns the installed versionName, or the empty string if the package lookup throws; depends
     * on the static mContext being set.
     */
    public static String getVersionName() {
        String versionName = "";
        try {
            PackageManager manager = mContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
            versionName = info.versionName;
            int versionCode = info.versionCode;
            LogUtils.e("version", "--versionName-->" + versionName + "--versionCode-->" + versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * A manual check uses the caller's vName; an automatic check reads the installed version. No
     * request is sent if the version or Constant.app_id is null.
     */
    public void checkAppVersion(String vName, final boolean isManualCheck) {
        String versionName = null;
        if (isManualCheck == true) {
            versionName = vName;
        } else {
            try {
                PackageManager manager = mContext.getPackageManager();
                PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
                versionName = info.versionName;
                int versionCode = info.versionCode;
                LogUtils.e("version", "--versionName-->" + versionName + "--versionCode-->" + versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (null != versionName && Constant.app_id!=null) {
            String body = "";
            try {
                // The body is {"platform":"ANDROID","app":app_id,"appVersion":versionName}; if
                // building it throws, body stays empty and the request is still sent.
                JSONObject json = new JSONObject();
                json.put("platform", "ANDROID");
                json.put("app", Constant.app_id);
                json.put("appVersion", versionName);
                body = NBSJSONObjectInstrumentation.toString(json);
            } catch (Exception e) {
            }
            LogUtils.e("version", "--\u7248\u672c\u66f4\u65b0\u68c0\u67e5--Constant.appVersionUrl---\u300b" + Constant.appVersionUrl + "--body-->" + body);
            CommonHttpRequest.get().requestDataPost(Constant.appVersionUrl, body, false, new CommonHttpRequest.RequestCallBack() {
                @Override
                public void onSuccess(String resultString) {
                    LogUtils.e("version", "--\u7248\u672c\u66f4\u65b0\u68c0\u67e5--onCompleted---\u300b" + resultString);
                    if (resultString != null) {
                        try {
                            // The reply must hold isLatestVersion, and when that is false also
                            // isSupport, latestVersion and url; a missing key throws JSONException
                            // and nothing is shown.
                            JSONObject obj = NBSJSONObjectInstrumentation.init(resultString);
                            boolean isLatestVersion = obj.getBoolean("isLatestVersion");// 返回是否为最新版本  true 为最新版本，false为需要更新
                            if (isLatestVersion != true) {// 如果不是最新版本，则弹出升级提示
                                boolean isSupport = obj.getBoolean("isSupport");// isSupport = flase;强制更新，isSupport = true 自愿更新；
                                String latestVersionName = obj.getString("latestVersion");// 最新版本号
                                // Stored in the field before any dialog is shown, because the
                                // confirm button downloads from apkUrl.
                                apkUrl = obj.getString("url");// 更新app的下载路径
                                // Forced updates ignore the stored reminder date and show the
                                // dialog on every check.
                                if (!isSupport) {
                                    // 强制读取服务器端更新提示信息-isSupport = flase
                                    showDownloadDialog(isSupport,latestVersionName);
                                } else {
                                    //isManualCheck为false代表是自动更新检查;
                                    //isManualCheck为true代表是手动更新检查;
                                    if ( isManualCheck == true) {
                                        // Manual checks always show the dialog and push the next
                                        // automatic reminder two days ahead.
                                        showDownloadDialog(isSupport,latestVersionName);
                                        //手动检查是否有新版本情况下，在设置页面下次弹窗日期
                                        PreferenceUtil.get().setInt("nextremindTime",getNextDay(new Date(), 2));
                                        LogUtils.e("version", "--\u624b\u52a8\u68c0\u6d4b\u7248\u672c\u66f4\u65b0\u68c0\u67e5--\u5b58\u50a8\u4e0b\u4e00\u6b21\u63d0\u793a\u65e5\u671f\uff1a"+getNextDay(new Date(), 2));
                                    }else {
                                        // 0 is the default when no date has been stored, so the
                                        // first automatic check always prompts and stores a date
                                        // two days ahead.
                                        int lastTime = PreferenceUtil.get().getInt("nextremindTime",0);
                                        if (lastTime == 0){
                                            showDownloadDialog(isSupport,latestVersionName);
                                            PreferenceUtil.get().setInt("nextremindTime",getNextDay(new Date(), 2));
                                            LogUtils.e("version", "--\u7248\u672c\u66f4\u65b0\u68c0\u67e5--\u5b58\u50a8\u4e0b\u4e00\u6b21\u63d0\u793a\u65e5\u671f\uff1a"+getNextDay(new Date(), 2));
                                        }else {
                                            LogUtils.e("version", "--\u7248\u672c\u66f4\u65b0\u68c0\u67e5--\u5f53\u524d\u65e5\u671f\uff1a"+dateFormat(new Date())+"\u4e24\u5929\u540e\u65e5\u671f\uff1a"+getNextDay(new Date(), 2));
                                            // Both sides are yyyyMMdd integers: one day after a
                                            // prompt, today is smaller than the stored value and
                                            // nothing shows; on the second day they are equal and
                                            // the dialog appears again.
                                            if (dateFormat(new Date())>= lastTime){
                                                showDownloadDialog(isSupport,latestVersionName);
                                                PreferenceUtil.get().setInt("nextremindTime",getNextDay(new Date(), 2));
                                            }
                                        }
                                    }
                                }
                            }else {
                                // Only a manual check reports that the version is current;
                                // automatic checks stay silent.
                                if ( isManualCheck == true) {
                                    Toast.makeText(mContext, "\u5f53\u524d\u5df2\u662f\u6700\u65b0\u7248\u672c", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(HttpErrorResult errorResult) {
                    // Errors are only logged, so a failed check shows nothing to the user.
                    LogUtils.e("version", "--\u7248\u672c\u66f4\u65b0\u68c0\u67e5--onFail---\u300b" + errorResult.toString());
                }

                @Override
                public void onFinished() {

                }


                @Override
                public void onCancelled(String message) {

                }
            });

        }
    }

    /**
     * 调整对话框大小
     *
     * @param dlg
     */
    public void setDialogWindowAttr(Dialog dlg) {
        // Centres the dialog at three quarters of the display width and half its height; on a
        // 1080x1920 display that gives 810x960. Multiplying before dividing keeps integer
        // precision.
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        Window window = dlg.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = width * 3 / 4;
        lp.height = height * 1 / 2;
        dlg.getWindow().setAttributes(lp);
    }

    /**
     * 获取指定日期加上number天后的日期
     * @param date 被操作的时间
     * @param number 增加的天数
     */
    public int getNextDay(Date date,int number){
        // Calendar.add rolls over month and year, so adding 2 to the last day of a month gives the
        // 2nd of the next month.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE,number);
        return dateFormat(calendar.getTime());
    }

    /**
     * 日期格式化
     *
     * @param date date
     * @return int
     */
    public int dateFormat(Date date) {
        // The yyyyMMdd form turned into an int keeps numeric order equal to calendar order, and
        // eight digits fit in an int. It uses the default time zone and locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String lastDate = sdf.format(date);
        int ldate = 0;
        if (lastDate != null) {
            ldate = Integer.parseInt(lastDate);
        }
        return ldate;
    }

}
