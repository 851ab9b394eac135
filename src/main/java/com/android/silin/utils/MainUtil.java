/*
 * Looks up string resources through the application context and checks the configured app id
 * against one of them.
 */
package com.android.silin.utils;

import com.android.silin.AppContext;
import com.android.silin.Constant;
import com.silinkeji.dongya.R;

public class MainUtil {
    public static String getString(int id) {
        return AppContext.get().getResources().getString(id);
    }

    public static boolean isDongYa() {
        return Constant.app_id.equals(getString(R.string.app_id_dongya));
    }
}
