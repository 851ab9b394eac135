/*
 * Null and blank checks for strings. isBlank is true for null, empty or all-whitespace text and
 * stops at the first non-whitespace character. allNotNull is false for a null or empty argument
 * list, and otherwise true only if no element is null.
 */
package com.welvetec.xqx.sdk.common.util;

public class StringUtils {

    public static boolean isBlank(String str) {
        int len = 0;
        boolean blank = false;
        if (str != null && (len = str.length()) != 0) {
            for (int i = 0; i < len; ++i) {
                if (!Character.isWhitespace(str.charAt(i))) {
                    return blank;
                }
            }
            blank = true;
        } else {
            blank = true;
        }
        return blank;
    }

    public static boolean isNull(String str) {
        if (str != null) {
            return false;
        }
        return true;
    }

    public static boolean allNotNull(String... strings) {
        boolean allPresent = false;
        if (!(strings == null || strings.length == 0)) {
            allPresent = true;
            for (int index = 0; index < strings.length; index++) {
                // Empty strings pass and only null fails, so allNotNull("a", "") gives true.
                allPresent = allPresent && !isNull(strings[index]);
            }
        }
        return allPresent;
    }
}
