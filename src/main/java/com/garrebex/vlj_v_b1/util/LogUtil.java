/*
 * Every logging method here has an empty body, so calls to e and d produce no output whatever the
 * tag, message or throwable. SHOW and DEFAULT_TAG are not read by this code.
 */
package com.garrebex.vlj_v_b1.util;

public class LogUtil {
	
	//表示フラグ
	public static final boolean SHOW = false;
	
	//デフォルトTAG
	public static final String DEFAULT_TAG = "WordBook";
	
	
	
	//---------------------------------------------------
	// e
	public static final void e(String msg) {
	}

	public static final void e(String tag, String msg) {
	}
	
	public static final void e(String tag, Throwable tr) {
	}
	
	public static final void e(String tag, String msg, Throwable tr) {
	}
	
	//---------------------------------------------------
	// d
	public static final void d(String msg) {
	}

	public static final void d(String tag, String msg) {
	}
}
