/*
 * A TextView whose truncation is handled by an EllipsizeListener that is attached to its view
 * tree's global layout events, while any ellipsize mode set through setEllipsize is dropped.
 */
package com.garrebex.vlj_common.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import app.core.view.EllipsizeListener;

public class EllipsizingTextView extends TextView {

	public EllipsizingTextView(Context context) {
		this(context, null);
		registerLayoutListener();
	}

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		registerLayoutListener();
	}

	public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		registerLayoutListener();
	}

	@Override
	public void setEllipsize(TextUtils.TruncateAt ellipsize) {
		// Intentionally ignores externally set ellipsize modes
	}

	/**
	 * Each call adds one more listener for this view to the current ViewTreeObserver.
	 */
	public final void registerLayoutListener() {
		EllipsizeListener listener = new EllipsizeListener(this);
		this.getViewTreeObserver().addOnGlobalLayoutListener(listener);
	}

}
