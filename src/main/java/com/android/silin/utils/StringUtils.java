/*
 * Null-safe checks on text: whether a string is empty, and whether it is a mainland mobile number
 * under the MOBILE pattern.
 */
package com.android.silin.utils;

import java.util.regex.Pattern;

public class StringUtils {

    /** Mainland mobile numbers: 11 digits starting with 13 to 19. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isEmpty(String text) {
        // Null counts as empty; a string of only spaces does not, since only the length is
        // checked.
        return text == null || text.length() == 0;
    }

    public static boolean validateMobileNO(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }
}
