/*
 * Shrinks the font of a single-line TextView until its text and compound paddings fit the view's
 * measured width. The host view passes in its TextView and its own text-size setter through
 * Adapter and calls the hook methods. constructAfter records the starting size and
 * setTextSizeBefore replaces it. onTextChangedAfter restores that size, and onMeasureBody and
 * onLayoutAfter shrink from it again. defaultFontSize holds the starting size and is the only
 * state kept between calls.
 */
package com.garrebex.vlj_v_b1.hirakan_common;

import android.text.Layout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class AutoResizeFontHelper {

    /**
     * Lowest size resizedFontSize returns, in pixels.
     */
    public static final float FONT_SIZE_MIN = 1.f;

    public Adapter adapter;

    /**
     * Starting size in pixels; while it is still 0, onTextChangedAfter does not restore it.
     */
    public float defaultFontSize = 0f;

    public AutoResizeFontHelper(Adapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Example: size 20 giving a text width of 100 with paddings of 10 and 10 returns 100 + 10.5 +
     * 10.5 = 121.
     */
    private float getContentWidthWithPadding(float fontSize) {
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(fontSize);

        // Only the compound paddings are scaled by 1.05; the text width is added as is
        return (float) ((Layout.getDesiredWidth(adapter.getTextView().getText(), textPaint)
                + (float) (adapter.getTextView().getCompoundPaddingLeft() * 1.05 + 0))
                + adapter.getTextView().getCompoundPaddingRight() * 1.05);
    }

    private void resize() {
        // defaultFontSize is not changed here, so each resize starts again from the full size.
        adapter.setTextSizeSuper(TypedValue.COMPLEX_UNIT_PX, resizedFontSize());
    }

    /**
     * Steps down 1 px at a time from defaultFontSize until the content fits the measured width.
     * Example: default 20, fitting first at 17, gives 17. A size at or below 1 that still does not
     * fit is clamped to FONT_SIZE_MIN, so a default of 0.5 becomes 1.
     */
    private float resizedFontSize() {
        float fontSize = defaultFontSize;
        int targetWidth = adapter.getTextView().getMeasuredWidth();

        while (true) {
            if (targetWidth >= getContentWidthWithPadding(fontSize)) {
                break;
            }
            if (FONT_SIZE_MIN >= fontSize) {
                fontSize = FONT_SIZE_MIN;
                break;
            }
            fontSize -= 1.f;
        }

        return fontSize;
    }

    public void constructAfter() {
        // Forces a single line, because only the width is checked when fitting.
        adapter.getTextView().setLines(1);
        defaultFontSize = adapter.getTextView().getTextSize();
    }

    public boolean onMeasureBody(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);

        // With an exact width nothing is resized and false is returned; otherwise the result is
        // true.
        if (widthMode == View.MeasureSpec.EXACTLY) {
            return false;
        }

        resize();

        return true;
    }

    public void onTextChangedAfter(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Going back to the full size lets shorter new text grow again before the next resize
        // shrinks it.
        if (0f != defaultFontSize) {
            adapter.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultFontSize);
        }
    }

    public void onLayoutAfter(boolean changed, int left, int top, int right, int bottom) {
        resize();
    }

    /**
     * The unit is not stored; the size is converted to pixels, the unit resize applies.
     */
    public void setTextSizeBefore(int unit, float size) {
        this.defaultFontSize = TypedValue.applyDimension(unit, size,
                adapter.getTextView().getResources().getDisplayMetrics());
    }

    interface Adapter {
        TextView getTextView();

        void setTextSizeSuper(int unit, float size);
    }
}
