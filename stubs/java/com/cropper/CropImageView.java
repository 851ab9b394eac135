// Stand-in for the cropper view: an ImageView whose getCroppedImage() returns the largest centred
// part of the picture at the set aspect ratio (the whole picture when the ratio is not fixed).
package com.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    private Bitmap bitmap;
    private int ratioX = 1;
    private int ratioY = 1;
    private boolean fixed;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
    }

    public void setAspectRatio(int x, int y) {
        ratioX = x;
        ratioY = y;
    }

    public void setFixedAspectRatio(boolean fixed) {
        this.fixed = fixed;
    }

    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (fixed) {
            if ((long) w * ratioY > (long) h * ratioX) {
                w = h * ratioX / ratioY;
            } else {
                h = w * ratioY / ratioX;
            }
        }
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h);
    }
}
