/*
 * Clips its image to a rounded rectangle before ImageView draws it.
 */
package com.android.silin.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A thumbnail ImageView drawn with rounded corners.
 */
public class CercleRadusImageView extends ImageView {

    private final Path clip = new Path();

    public CercleRadusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The corner radius is an eighth of the shorter side: a 160×120 view gets 15 px corners.
        float radius = Math.min(getWidth(), getHeight()) / 8f;
        clip.reset();
        clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        // save/restore keep the clip to this view's own drawing, so later drawing on the same
        // canvas is not clipped.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
