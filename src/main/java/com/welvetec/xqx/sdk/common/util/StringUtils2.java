package com.welvetec.xqx.sdk.common.util;

public class StringUtils2 {

    /**
     * True for null, empty or whitespace-only strings such as " \t".
     */
    public static boolean isBlank(String str) {
        int len = 0;
        boolean flag = false;
        if (str != null && (len = str.length()) != 0) {
            for (int i = 0; i < len; ++i) {
                if (!Character.isWhitespace(str.charAt(i))) {
                    return flag;
                }
            }
            flag = true;
        } else {
            flag = true;
        }
        return flag;
    }

    public static boolean isNull(String str) {
        if (str != null) {
            return false;
        }
        return true;
    }

    /**
     * False for a null or empty array. Otherwise true only if no element is null; empty strings
     * count as present.
     */
    public static boolean allNotNull(String... strings) {
        boolean flag = false;
        if (!(strings == null || strings.length == 0)) {
            flag = true;
            String[] values = strings;
            int count = strings.length;
            for (int index = 0; index < count; index++) {
                flag = flag && !isNull(values[index]);
            }
        }
        return flag;
    }
}
