package com.welvetec.xqx.sdk.common.util;

import android.content.Context;
import android.support.annotation.FloatRange;

public class MathUtils {

  public static int dpToPx(Context context, int dp) {
    final float scale = context.getResources().getDisplayMetrics().density;
    // Adding 0.5 rounds positive values, and the cast truncates toward zero. 3 dp at density 2.75
    // gives 8; -60 dp at density 2 gives -119.
    return (int)(dp * scale + 0.5f);
  }

  /**
   * Linearly interpolates between a and b by a ratio.
   *
   * @param a         start integer
   * @param b         end integer
   * @param fraction  ratio between 0.0 and 1.0
   */
  public static int lerpInt(int a, int b, @FloatRange(from = 0.0, to = 1.0) float fraction) {
    // The cast truncates toward zero: lerpInt(250, 0, 0.5f) is 125.
    return (int)(a + (b - a) * fraction);
  }

  /**
   * Linearly interpolates between a and b by a ratio.
   *
   * @param a         start float
   * @param b         end float
   * @param fraction  ratio between 0.0 and 1.0
   */
  public static float lerp(float a, float b, @FloatRange(from = 0.0, to = 1.0) float fraction) {
    return (b - a) * fraction + a;
  }

  /**
   * Calculates the linear parameter t that produces the interpolant value
   * within the range [a, b].
   *
   * @param a         start float
   * @param b         end float
   * @param value     the interpolant value between the two floats
   */
 public static float inverseLerp(float a, float b, float value) {
    // Returns -1 when a equals b or value lies outside both ends. Otherwise inverseLerp(0, 200,
    // 50), for example, is 0.25.
    if (a == b || (value < a && value < b) ||
            (value > a && value > b)) {
      return -1f;
    } else {
      return (value - a) / (b - a);
    }
  }
}
