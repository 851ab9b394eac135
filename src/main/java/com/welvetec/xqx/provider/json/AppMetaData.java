/*
 * Reads one value from the app's manifest meta-data and returns it as a string. On any failure it
 * falls back to an empty string.
 */
package com.welvetec.xqx.provider.json;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppMetaData {

    public static String getMetaData(Context context, String key) {
        String value = "";
        try {
            PackageManager pm =context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none. The resulting exception is caught
            // below and yields "".
            Object obj = info.metaData.get(key);
            if(obj == null) return "";
            if(obj instanceof  Integer){
                // Integer values, such as a numeric BUILD_NO, are rendered as plain decimal
                // digits. Other types, such as Float or Boolean, match neither branch and return
                // "".
                value = String.valueOf(((Integer)obj).longValue());
            }else if(obj instanceof  String){
                value = String.valueOf(obj);
            }
        } catch (Exception e) {
            value = "";
        }

        return value;
    }
}
