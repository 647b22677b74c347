/*
 * A TextView that shrinks its font in 1 px steps until the text, measured on a single line, fits
 * within maxLines * 0.7 times the view's measured width. The setTextSize override keeps the
 * requested size in defaultFontSize. The shrinking code calls super.setTextSize, so that stored
 * size is not overwritten, and onTextChanged restores it so each new text is fitted again from the
 * full size.
 */
package com.garrebex.vlj_v_b1.nazori.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import com.garrebex.vlj_v_b1.R;

/**
 * 指定行数に収まるように文字サイズを縮小するTextView
 */
public class TextViewAutoResizeFontMultiLine extends TextView {
    public float defaultFontSize = 0;
    public static final float FONT_SIZE_MIN = 1.0F;
    public final int maxLines;

    public TextViewAutoResizeFontMultiLine(Context context) {
        this(context, null);
    }

    public TextViewAutoResizeFontMultiLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MenuDialogButtonView);
        // The line count comes from index 0 of the MenuDialogButtonView attributes and defaults to
        // 2.
        maxLines = a.getColor(0, 2);
        a.recycle();
        setLines(maxLines);
        defaultFontSize = getTextSize();
    }

    private void resize() {
        float newTextSize = resizedFontSize();
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
    }

    private float resizedFontSize() {
        // Example: a measured width of 300 px with 2 lines allows 300 * 1.4 = 420 px of
        // single-line text width.
        int avaliableWidthPix = (int) (getMeasuredWidth() * (maxLines * 0.7));
        float newTextSize = defaultFontSize;
        while (avaliableWidthPix < getContentWidthWithPadding(newTextSize)) {
            // Stopping at FONT_SIZE_MIN ends the loop even when the text never fits.
            if (newTextSize <= FONT_SIZE_MIN) {
                newTextSize = FONT_SIZE_MIN;
                break;
            }
            newTextSize -= 1.0F;
            Log.v("TextViewAutoFontLine2", getText() + " : " + newTextSize);

        }

        Log.v("TextViewAutoFontLine2", "**FIX**" + getText() + " : " + newTextSize);

        return newTextSize;
    }

    private float getContentWidthWithPadding(float textSize) {
        // The width is measured with a new paint that has only the size set, plus the compound
        // paddings on both sides.
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(textSize);
        float contentWidth = 0;
        contentWidth += getCompoundPaddingLeft();
        contentWidth += Layout.getDesiredWidth(getText(), textPaint);
        contentWidth += getCompoundPaddingRight();
        return contentWidth;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        resize();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an exact width, sizing is left to onLayout; otherwise the text is shrunk and
        // measured again at the new size.
        if (widthMode == MeasureSpec.EXACTLY) return;
        float newTextSize = resizedFontSize();
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Restores the requested size, so the next layout shrinks the new text from full size;
        // this is skipped while defaultFontSize is still 0.
        if (defaultFontSize != 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultFontSize);
        }
    }

    @Override
    public void setTextSize(int unit, float size) {
        // Only outside callers reach this method; the shrinking code calls super.setTextSize, so
        // defaultFontSize keeps the requested size.
        defaultFontSize = size;
        super.setTextSize(unit, size);
    }
}
