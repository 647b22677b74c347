package com.garrebex.vlj_common.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.core.view.DimStateDrawable;

/**
 * FrameLayout whose background is wrapped in a DimStateDrawable, whichever background setter is
 * used.
 */
public class FrameButtonPlus extends FrameLayout {

	public FrameButtonPlus(Context context) {
		super(context);
	}

	public FrameButtonPlus(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FrameButtonPlus(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The wrapping is done in setBackgroundDrawable, which setBackground forwards
	 * to, so it is applied once whichever setter is used.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setBackground(Drawable background) {
		super.setBackground(background);
	}

	@Override
	public void setBackgroundDrawable(Drawable background) {
		super.setBackgroundDrawable(new DimStateDrawable(background));
	}

}
