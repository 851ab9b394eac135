package com.android.silin.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.silinkeji.dongya.R;

import org.xutils.image.ImageOptions;

/**
 * Image options for x.image() and bitmap helpers.
 */
public class BitmapUtil {

    /** Round avatars. */
    public static ImageOptions circleImageOptions = new ImageOptions.Builder().setCircular(true).build();

    /** The rotation a photo's EXIF orientation asks for, in degrees; 0 when the file has none. */
    public static int readPictureDegree(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Frees a bitmap; null or already recycled ones are left alone. */
    public static void recycled(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /** Full-size pictures of the preview screen. */
    public static ImageOptions previewImageOptions = new ImageOptions.Builder().setLoadingDrawableId(R.drawable.loadingpic)
            .setFailureDrawableId(R.drawable.loadingpic).build();

    /** The picture at this path, scaled down to about 480x800; null if it cannot be decoded. */
    public static Bitmap compressImageFromFile(String path) {
        return ImageManager.get().compressImageFromFile(path);
    }
}
