/*
 * Returns true at most once per 500 ms window: the first call sets the static flag and schedules
 * its reset, and later calls return false.
 */
package com.garrebex.vlj_v_b1.utils;

import android.os.Handler;

public class StartButtonUtils {
	public static Handler handler = new Handler();
	public static boolean isClick = false;
	public static final long DELAY = 500L;

	public static boolean isClick() {
		if (isClick) {
			return false;
		}

		isClick = true;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isClick = false;
			}
		}, DELAY);

		return true;
	}

}
