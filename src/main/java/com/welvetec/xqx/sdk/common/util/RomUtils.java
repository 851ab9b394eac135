/*
 * Tests Build.MANUFACTURER, upper-cased, for a fixed upper-case fragment, so the match ignores the
 * device's letter case.
 */
package com.welvetec.xqx.sdk.common.util;

import android.os.Build;

public class RomUtils {

  public static boolean isXiaomi() {
    return manufacturerContains("XIAOMI");
  }

  private static boolean manufacturerContains(String manufacturer) {
    return Build.MANUFACTURER.toUpperCase().contains(manufacturer);
  }
}
