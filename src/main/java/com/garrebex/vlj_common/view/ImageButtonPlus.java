package com.garrebex.vlj_common.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageButton;

import app.core.view.DimStateDrawable;

/**
 * ImageButton whose background and image drawables are each wrapped in a DimStateDrawable before
 * being set.
 */
public class ImageButtonPlus extends ImageButton {

	public ImageButtonPlus(Context context) {
		super(context);
	}

	public ImageButtonPlus(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageButtonPlus(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Both background setters are overridden; the newer one passes the drawable on unwrapped, since
	 * the platform routes it through the older setter, where the wrapping applies.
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

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(new DimStateDrawable(drawable));
	}

}
