/*
 * Shrinks a TextView's font until its text fits the measured width, reaching the view only through
 * an Adapter. The view calls constructAfter once to capture the starting size, then forwards
 * layout, measure, text-change and text-size events. Every resize starts again from
 * defaultFontSize.
 */
package com.garrebex.vlj_v_b1.common;

import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

// -------------------------------------------------------------------------
// 横幅に合わせてテキストを自動変換するためのヘルパークラス
// -------------------------------------------------------------------------
public class AutoResizeFontHelperV2 {

	public Adapter adapter;
	public float defaultFontSize = 0;
	public static final float FONT_SIZE_MIN = 1;

	// コンストラクタ
	public AutoResizeFontHelperV2(Adapter adapter) {
		this.adapter = adapter;
	}

	public void constructAfter() {
		this.defaultFontSize = adapter.getTextView().getTextSize();
	}

	public void onLayoutAfter(boolean changed, int left, int top, int right, int bottom) {
		this.resize();
	}

	public boolean onMeasureBody(int widthMeasureSpec, int heightMeasureSpec) {
		final int mode = View.MeasureSpec.getMode(heightMeasureSpec);
		switch (mode) {
		case View.MeasureSpec.EXACTLY:
			return false;
		default:
			this.resize();
			return true;
		}
	}

	public void onTextChangedAfter(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		if (this.defaultFontSize != 0) {
			this.adapter.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, this.defaultFontSize);
		}
	}

	public void setTextSizeBefore(int unit, float size) {
		this.defaultFontSize = size;
	}

	private void resize() {
		// Goes through setTextSizeSuper so the shrunk size is not recorded as the new baseline in
		// defaultFontSize.
		this.adapter.setTextSizeSuper(TypedValue.COMPLEX_UNIT_PX, this.resizedFontSize());
	}

	private float resizedFontSize() {
		final TextPaint paint = new TextPaint();
		float fontSize = defaultFontSize;
		paint.setTextSize(fontSize);

		final String text = this.adapter.getTextView().getText().toString();
		final float textWidth = this.adapter.getTextView().getMeasuredWidth();

		// Drops one pixel at a time while breakText fits exactly one character fewer than the text
		// holds, with 1 px as the floor; e.g. five characters with four fitting at 20 px gives 19
		// px, and the loop stops once all five fit.
		while (paint.breakText(text, true, textWidth, null) + 1 == text.length()) {
			if (FONT_SIZE_MIN >= fontSize) {
				fontSize = FONT_SIZE_MIN;
				break;
			}
			fontSize -= 1;
			paint.setTextSize(fontSize);
		}

		return fontSize;
	}

	// Adapter interface
	interface Adapter {
		public TextView getTextView();

		public void setTextSizeSuper(int unit, float size);
	}

}
