/*
 * Reads the default display's width in pixels by filling a new DisplayMetrics through the
 * WindowManager system service of the given context.
 */
package com.welvetec.xqx.sdk.common.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtils {
    public static int getScreenWidth(Context context){
        WindowManager wm = (WindowManager)    context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dmDisplayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dmDisplayMetrics);
        return dmDisplayMetrics.widthPixels;
    }
}
