package com.android.silin.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Money text shown after "￥": two decimals, halves rounded up.
 */
public class AmountFormatUtils {

    public static String formatDouble5(double amount) {
        return formatDouble5(String.valueOf(amount));
    }

    public static String formatDouble5(String amount) {
        return new BigDecimal(amount.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
