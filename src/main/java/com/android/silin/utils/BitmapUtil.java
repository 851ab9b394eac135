package com.android.silin.utils;

import android.graphics.Bitmap;

import com.silinkeji.dongya.R;

import org.xutils.image.ImageOptions;

/**
 * Image options for x.image() and bitmap helpers.
 */
public class BitmapUtil {

    /** Round avatars. */
    public static ImageOptions circleImageOptions = new ImageOptions.Builder().setCircular(true).build();

    /** Full-size pictures of the preview screen. */
    public static ImageOptions previewImageOptions = new ImageOptions.Builder().setLoadingDrawableId(R.drawable.loadingpic)
            .setFailureDrawableId(R.drawable.loadingpic).build();

    /** The picture at this path, scaled down to about 480x800; null if it cannot be decoded. */
    public static Bitmap compressImageFromFile(String path) {
        return ImageManager.get().compressImageFromFile(path);
    }
}
