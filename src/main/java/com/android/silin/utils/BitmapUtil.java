package com.android.silin.utils;

import org.xutils.image.ImageOptions;

/**
 * Image options for x.image() and bitmap helpers.
 */
public class BitmapUtil {

    /** Round avatars. */
    public static ImageOptions circleImageOptions = new ImageOptions.Builder().setCircular(true).build();
}
