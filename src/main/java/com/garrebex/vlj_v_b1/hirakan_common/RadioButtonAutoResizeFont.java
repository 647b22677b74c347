/*
 * A RadioButton that forwards its construction, text changes, layout, size changes and measure
 * passes to an AutoResizeFontHelper. The helper reaches back into the view through the Adapter
 * methods getTextView and setTextSizeSuper.
 */
package com.garrebex.vlj_v_b1.hirakan_common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.TextView;

public class RadioButtonAutoResizeFont extends RadioButton implements AutoResizeFontHelper.Adapter
{
	public RadioButtonAutoResizeFont(Context context)
	{
		super(context);
		getHelper().constructAfter();
	}
	
	public RadioButtonAutoResizeFont(Context context, AttributeSet attrs)
	{
		super(context,attrs);
		getHelper().constructAfter();
	}
	
	@Override
	public TextView getTextView() {
		return this;
	}

	@Override
	public void onTextChanged(final CharSequence text, final int start,
			final int lengthBefore, final int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		getHelper().onTextChangedAfter(text, start, lengthBefore, lengthAfter);
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		getHelper().onLayoutAfter(changed, left, top, right, bottom);
	}

	@Override
	public void setTextSizeSuper(int unit, float size) {
		// Applies a size without calling setTextSizeBefore, so the helper can change the size
		// without being notified of its own change.
		super.setTextSize(unit, size);
	}

	@Override
	public void setTextSize(final int unit, final float size) {
		// The helper is told of the requested size before it is applied.
		getHelper().setTextSizeBefore(unit, size);
		super.setTextSize(unit, size);
	}

	/**
	 * The field has no initializer, so a helper created lazily during the super constructor is not
	 * overwritten afterwards.
	 */
	public AutoResizeFontHelper _helper;
	/**
	 * ヘルパーへのアクセスを提供します。
	 * @return ヘルパー
	 */
	private AutoResizeFontHelper getHelper() {
		if ( this._helper == null ) this._helper = new AutoResizeFontHelper(this);
		return this._helper;
	}
	
	@Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // When onMeasureBody returns true, the view is measured again with the same specs.
        if ( getHelper().onMeasureBody(widthMeasureSpec, heightMeasureSpec) ) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
