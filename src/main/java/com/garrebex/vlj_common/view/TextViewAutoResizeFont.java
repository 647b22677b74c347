/*
 * A single-line TextView that shrinks its font until the text fits the measured width.
 * originalTextSize holds the size last passed to setTextSize, and fitTextSize steps down from it,
 * using measureTextWidth to measure the text plus compound padding at each trial size. onMeasure
 * (for widths that are not exact) and onLayout apply the result through super.setTextSize, so the
 * held size is not overwritten. Each text change puts the held size back before the next fit.
 */
package com.garrebex.vlj_common.view;

import android.content.Context;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 幅に収まるようにフォントサイズを自動で調整するTextView
 */
public class TextViewAutoResizeFont extends TextView {

	public float originalTextSize = 0;

	public TextViewAutoResizeFont(Context context) {
		super(context);
		this.setLines(1);
		originalTextSize = this.getTextSize();
	}

	public TextViewAutoResizeFont(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setLines(1);
		originalTextSize = this.getTextSize();
	}

	public final float fitTextSize() {
		int targetWidth = this.getMeasuredWidth();
		float myResizedTextSize = this.originalTextSize; // まず、初期フォントサイズを取得
		// Steps down 1 px at a time and never goes below 1. Example: with a target width of 100,
		// text measuring 104 at 16 px and 98 at 15 px, and a start of 16, the result is 15.
		while (targetWidth < this.measureTextWidth(myResizedTextSize)) { // 描画幅以内に
																			// この場であまりwhileで何度もループ回すのはいただけないが
			if (1 >= myResizedTextSize) {
				myResizedTextSize = 1;
				break;
			}
			myResizedTextSize -= 1; // 1ポイントずつ文字サイズ小さくすることにより、文字数行数に応じたフォントサイズに調整
		}

		return myResizedTextSize;
	}

	public final float measureTextWidth(float pxSize) {
		float myTextWidth;
		TextPaint myTextPaint = new TextPaint();
		myTextPaint.setTextSize(pxSize);
		myTextWidth = 0;
		myTextWidth += this.getCompoundPaddingLeft(); // 左パディングを追加
		myTextWidth += Layout.getDesiredWidth(this.getText(), myTextPaint);
		myTextWidth += this.getCompoundPaddingRight(); // 右パディングを追加
		return myTextWidth;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// With an exact width, the fit is left to onLayout. Otherwise the fitted size is applied
		// and the view is measured again, so its size follows the new text size.
		if (widthMode == MeasureSpec.EXACTLY) {
			// depends on widthMeasureSpec & heightMeasureSpec:
			return;
		}
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.fitTextSize());

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.fitTextSize());
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int before,
			int after) {
		super.onTextChanged(text, start, before, after);
		// 元のフォントサイズに戻す
		if (originalTextSize != 0)
			this.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
	}

	@Override
	public void setTextSize(int unit, float size) {
		originalTextSize = size;
		super.setTextSize(unit, size);
	}
}
