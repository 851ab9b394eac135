/*
 * Holds an index into a list owned by the caller, plus the pixel part of a drag not yet turned
 * into whole rows. Touch events move the index, and onDraw centres that row with up to two
 * neighbours on each side.
 */
package com.android.silin.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * A scroll wheel of texts: dragging moves the selection one row per row height, and on release
 * the listener gets the chosen text. It draws the list it was given, so a caller that refills
 * that list sees the change at the next draw.
 */
public class PickerView extends View {

    /**
     * Called on release only when the row differs from the one selected when the finger went down.
     */
    public interface onSelectListener {
        void onSelect(String text);
    }

    private List<String> data;
    private int selected;
    private int selectedAtDown;
    private float lastY;
    /**
     * Drag distance not yet used up as row steps; at either end of the list it keeps growing, so
     * the rows follow the finger past the edge until release.
     */
    private float offset;
    private onSelectListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float rowHeight;

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Sizes scale with screen density: at density 2 a row is 72 px tall and the text 32 px.
        rowHeight = 36 * density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(16 * density);
    }

    public void setData(List<String> list, String selectedText) {
        data = list;
        // A text missing from the list (indexOf gives -1) falls back to the first row.
        selected = Math.max(0, list.indexOf(selectedText));
        offset = 0;
        invalidate();
    }

    public void setOnSelectListener(onSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null || data.isEmpty()) {
            // With nothing to pick, touches are not consumed.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                selectedAtDown = selected;
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // Dragging down by a full row selects the previous item: an offset of 80 with 72
                // px rows moves up one row and leaves 8.
                while (offset >= rowHeight && selected > 0) {
                    selected--;
                    offset -= rowHeight;
                }
                while (offset <= -rowHeight && selected < data.size() - 1) {
                    selected++;
                    offset += rowHeight;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps back to the chosen row, without animation.
                offset = 0;
                invalidate();
                if (selected != selectedAtDown && listener != null) {
                    listener.onSelect(data.get(selected));
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || data.isEmpty()) {
            return;
        }
        // Keeps the index valid after the caller shortens the shared list.
        selected = Math.min(selected, data.size() - 1);
        float centerY = getHeight() / 2f + offset;
        for (int i = -2; i <= 2; i++) {
            if (selected + i >= 0 && selected + i < data.size()) {
                paint.setColor(i == 0 ? Color.rgb(51, 51, 51) : Color.rgb(170, 170, 170));
                // Subtracting half of ascent+descent centres the glyphs vertically on the row's
                // middle line.
                canvas.drawText(data.get(selected + i), getWidth() / 2f, centerY + i * rowHeight - (paint.ascent() + paint.descent()) / 2, paint);
            }
        }
    }
}
