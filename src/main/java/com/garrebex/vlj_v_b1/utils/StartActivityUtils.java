/*
 * Debounces activity launches. The first call starts the activity and sets a shared static flag,
 * so later calls through either method are ignored until the handler clears the flag 500 ms later.
 */
package com.garrebex.vlj_v_b1.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

public class StartActivityUtils {
	/**
	 * Binds to the looper of the thread that first loads this class.
	 */
	public static Handler handler = new Handler();
	public static boolean isClick = false;
	public static final long DELAY = 500L;

	public static void startActivity(Activity activity, Intent intent) {

		if (isClick) {
			return;
		}

		isClick = true;
		activity.startActivity(intent);
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				isClick = false;
			}
		}, DELAY);
	}

	public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
		if (isClick) {
			return;
		}

		isClick = true;
		activity.startActivityForResult(intent, requestCode);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isClick = false;
			}
		}, DELAY);
	}

}
