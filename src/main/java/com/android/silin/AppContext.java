/*
 * Sets up process-wide services when the app process starts and exposes the running Application,
 * main-thread handler, looper, thread and thread id through static getters. onCreate stores the
 * instance first, then captures main-thread objects, initialises xUtils and the push, monitoring
 * and call SDKs in sequence. The static getters return null, or 0 for the thread id, until
 * onCreate has run. It also keeps a list of activities that callers register and unregister, plus
 * the last one pushed, and finishes the listed activities in onTerminate.
 */
package com.android.silin;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import com.alibaba.sdk.android.push.register.HuaWeiRegister;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.android.silin.silin_utils.InitALiYunPushUtils;
import com.networkbench.agent.impl.NBSAppAgent;
import com.welvetec.xqx.provider.QDCloudTalkManager;
import com.welvetec.xqx.provider.bean.Host;

import java.util.ArrayList;

import org.xutils.x;

public class AppContext extends Application {

    /**
     * Assigned before super.onCreate, so get() returns this instance as soon as onCreate has
     * begun.
     */
    static AppContext app;
    private static int sMainThreadId;
    //Handler:消息处理者  prepare()  loop()
    //Looper:消息的循环者   消息队列的大管家
    /**
     * 主线程的Handler
     */
    private static Handler sMainThreadHandler = null;
    /**
     * 主线程的looper
     */
    private static Looper sMainThreadLooper = null;
    /**
     * 主线程
     */
    private static Thread sMainThread = null;

    public static int wxpay_code = -1;

    @Override
    public void onCreate() {
        app = this;
        super.onCreate();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {  //android 7.0适配
            //设置StrictMode监测器
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }

        // A Handler built without a Looper binds to the calling thread's looper; onCreate runs on
        // the main thread, so posts to it run there.
        sMainThreadHandler = new Handler();
        sMainThreadLooper = getMainLooper();
        sMainThread = Thread.currentThread();
        // Linux thread id from the OS, which is a different number from sMainThread.getId().
        sMainThreadId = android.os.Process.myTid();

        // xUtils must be initialised before any x.http() call, including those made by
        // CommonHttpRequest.
        x.Ext.init(this);

        //初始化阿里云推送
        InitALiYunPushUtils.initCloudChannel(this);

        // TODO: 注册小米和华为推送，需要到第三方推送平台申请相应的id和key
        //小米推送
        MiPushRegister.register(this, "小米AppID", "小米AppKey");
        //华为推送
        HuaWeiRegister.register(this);

        //初始化听云sdk
        NBSAppAgent.setLicenseKey("YOUR_NBS_LICENSE_KEY").withLocationServiceEnabled(true).startInApplication(getApplicationContext());
        setHost(Host.API);
    }

    /**
     * 设置当前域名环境
     */
    private void setHost(Host host) {
        QDCloudTalkManager.getInstance().setSDKHost(host);
        QDCloudTalkManager.getInstance().debugLog(true);
    }

    public static AppContext get() {
        return app;
    }

    public static Handler getMainHandler() {
        return sMainThreadHandler;
    }

    public static Looper getMainThreadLooper() {
        return sMainThreadLooper;
    }

    public static Thread getMainThread() {
        return sMainThread;
    }

    public static int getMainThreadId() {
        return sMainThreadId;
    }

    /**
     * An activity pushed twice is listed twice; popActivity's remove drops only the first
     * occurrence, so one pop leaves it listed.
     */
    public  ArrayList<Activity> activities = new ArrayList<>();

    public Activity cActivity;

    /**
     * cActivity tracks the most recently pushed activity. popActivity clears it when that
     * activity is the one popped.
     */
    public void pushActivity(Activity activity){
        cActivity=activity;
        activities.add(activity);
    }

    public void popActivity(Activity activity){
        activities.remove(activity);
        if (cActivity == activity) {
            cActivity = null;
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        cActivity=null;
        // Each listed activity is finished, but the list itself is not emptied.
        for (Activity activity:activities) {
            activity.finish();
        }
    }
}
