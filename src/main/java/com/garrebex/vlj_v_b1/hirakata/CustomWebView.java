/*
 * WebView that allows only horizontal scrolling. Every scroll change is passed to the parent with
 * a top of 0, the view is scrolled back to row 0, and an optional callback receives only the
 * horizontal offset.
 */
package com.garrebex.vlj_v_b1.hirakata;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView
 */
public class CustomWebView extends WebView {

	public Context					context;
	public AttributeSet			atrs;
	public OnScrollChangedCallback	mOnScrollChangedCallback;

	public CustomWebView(Context context) {
		super(context);

		this.context = context;
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		this.atrs = attrs;
	}

	/**
	 * スクロールリスナー
	 *
	 * @return
	 */
	public OnScrollChangedCallback getOnScrollChangedCallback() {
		return mOnScrollChangedCallback;
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Both top values are passed as 0, and scrollTo then removes any vertical offset; for
		// example, a scroll to (40, 120) ends at (40, 0).
		super.onScrollChanged(l, 0, oldl, 0);

		scrollTo(l, 0);

		// The callback is optional; without one, only the clamping happens.
		if (mOnScrollChangedCallback != null) {
			mOnScrollChangedCallback.onScroll(l, 0);
		}
	}

	/**
	 * スクロールリスナー
	 *
	 * @param onScrollChangedCallback
	 */
	public void setOnScrollChangedCallback(final OnScrollChangedCallback onScrollChangedCallback) {
		mOnScrollChangedCallback = onScrollChangedCallback;
	}

	/**
	 * スクロールリスナークラス
	 *
	 */
	public static interface OnScrollChangedCallback {
		public void onScroll(int l, int t);
	}

}
