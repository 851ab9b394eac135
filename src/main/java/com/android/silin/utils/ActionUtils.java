/*
 * Opens the first pending pushed link. Both methods walk Constant.touchuanUrlHistory in list order
 * and skip null entries. They start WebViewActivity for the first message whose URL is not yet
 * opened, passing its url and force as extras. Neither method marks a message opened, and both do
 * nothing when not logged in or when the list is null.
 */
package com.android.silin.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.silin.Constant;
import com.android.silin.activitys.WebViewActivity;
import com.android.silin.beans.PassthroughMessage;

import java.util.List;

public class ActionUtils {

    //遍历链接数据
    public static void goToWebViewActivity(Context context) {       //跳到webViewActivity页面
        if (!Constant.isLogined()) return;  //是否登录
        List<PassthroughMessage> list = Constant.touchuanUrlHistory;
        Log.e("Info","------ActionUtils---goToWebViewActivity---->"+list);
        if (list != null) {
            for (PassthroughMessage passthroughMessage : list) {
                if(passthroughMessage == null) continue;
                // The break stops the scan after the first unopened entry, so one call opens at
                // most one page.
                if (!passthroughMessage.isUrlOppened()) {
                    Intent intent = new Intent(context, WebViewActivity.class);        //去WebViewActivity跳转新链接
                    intent.putExtra("url", passthroughMessage.getUrl());
                    intent.putExtra("force",passthroughMessage.getForce());
                    context.startActivity(intent);
                    break;
                }
            }
        }
    }

    //遍历链接数据
    public static synchronized void goToWebViewActivityInPush(Context context) {       //跳到webViewActivity页面
        if (!Constant.isLogined()) return;  //是否登录
        List<PassthroughMessage> list = Constant.touchuanUrlHistory;
        Log.e("Info","------ActionUtils---goToWebViewActivityInPush---->"+list);
        if (list != null) {
            for (PassthroughMessage passthroughMessage : list) {
                if(passthroughMessage == null) continue;
                if (!passthroughMessage.isUrlOppened()) {
                    Intent intent = new Intent(context, WebViewActivity.class);        //去WebViewActivity跳转新链接
                    intent.putExtra("url", passthroughMessage.getUrl());
                    intent.putExtra("force", passthroughMessage.getForce());
                    // Android needs a new task to start an activity from a context that is not an
                    // Activity. The method is also synchronized, so concurrent calls scan the list
                    // one at a time.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    break;
                }
            }
        }
    }
}
