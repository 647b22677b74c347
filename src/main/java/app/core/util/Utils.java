/*
 * Static helpers for a failure throttle, signature and version lookups through PackageManager,
 * bitmap scaling and a connectivity check. The throttle keeps recent failure timestamps in the
 * in-memory failureTimes list and the lockout start in the failure_start_time preference. A
 * restart therefore empties the list but keeps a running lockout. setFailureTimes records a
 * failure, and isFailureTimes answers whether another attempt is allowed. The limits come from
 * string resources; when a resource is empty, 5 failures, a 60000 ms window and a 60000 ms lockout
 * apply.
 */
package app.core.util;

import a.a.b.k.n;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.garrebex.vlj_v_b1.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Utils {
	public static ArrayList<Long> failureTimes = new ArrayList<Long>();
	/**
	 * Resets both halves of the throttle: a failure_start_time of 0 means no lockout is running,
	 * and the list is emptied.
	 */
	public static void clearFailureTimes(){
		Log.v("retry", "clearFailureTimes");
		PrefsHelper.putLong2("failure_start_time", 0L);
		failureTimes.clear();
		return;
	}
	
	/**
	 * Returns true when another attempt is allowed. Example with a limit of 5 and a 60000 ms
	 * lockout: with five recorded failures and no start time, the lockout starts now and false is
	 * returned. Calls within the next 60000 ms also return false. After that, the expiry check
	 * clears everything and true comes back.
	 */
	public static boolean isFailureTimes(Context context) {
		
		
		Log.v("retry", "isFailureTimes");
		Long nowTime = new Date().getTime();
		if(failureTimes == null){
			failureTimes = new ArrayList<Long>();
			return true;
		}
		
		int authFailureTimes = 5;
		String strAuthFailureTimes = "5";
		
		long authProhibitionMillisecond = getProhibitionMillis(context);

		
		long beginFailureTime = PrefsHelper.getLong("failure_start_time", 0);
		// A lockout older than the prohibition period expires here, clearing both the list and the
		// start time.
		if(beginFailureTime != 0 && (beginFailureTime + authProhibitionMillisecond < nowTime)){
			Log.v("retry", "setFailureTimes clearFailureTimes");
			clearFailureTimes();
		}
		
		if(failureTimes.size() == 0){
			Log.v("retry", "isFailureTimes mFailureTimeArray.size() == 0");
			return true;
		}
		
		strAuthFailureTimes = context.getString(R.string.authFailureTimes);
		if(!TextUtils.isEmpty(strAuthFailureTimes)){
			// Integer.valueOf throws NumberFormatException if the resource text is not a whole
			// number.
			authFailureTimes = Integer.valueOf(strAuthFailureTimes);
		}
		if(failureTimes.size() < authFailureTimes){
			Log.v("retry", "isFailureTimes mFailureTimeArray.size() < authFailureTimes");
			// Below the limit, any stale start time is zeroed, so a later overrun begins a fresh
			// lockout instead of reusing an old one.
			PrefsHelper.putLong2("failure_start_time", 0L);
			return true;
		}else{
			// Only the first refusal stamps the start time; later refusals leave it unchanged, so
			// the lockout runs from that first refusal.
			if(beginFailureTime == 0){
				Log.v("retry", "isFailureTimes over first time.");
				PrefsHelper.putLong2("failure_start_time", Calendar.getInstance().getTimeInMillis());
				return false;
			}else{
				Log.v("retry", "isFailureTimes over time.");
				return false;
			}
		}
	}
	/**
	 * Appends the current time. First it drops the history if the lockout expired or if the oldest
	 * failure lies outside the counting window. The window is anchored at the oldest entry rather
	 * than sliding. Example with 60000 ms: failures at t=0 and t=30000 keep both. A failure at
	 * t=70000 finds 0+60000 < 70000, so it clears the list and leaves only t=70000.
	 */
	public static void setFailureTimes(Context context) {
		Long nowTime = new Date().getTime();
		Log.v("retry", "setFailureTimes");
		if(failureTimes == null){
			failureTimes = new ArrayList<Long>();
		}
		
		long authFailureMillisecond = 60000L;
		String strAuthFailureMillisecond = "60000";
		long authProhibitionMillisecond = 0L;
		
		
		authProhibitionMillisecond = getProhibitionMillis(context);

		
		long beginFailureTime = PrefsHelper.getLong("failure_start_time", 0);
		if(beginFailureTime != 0 && (beginFailureTime + authProhibitionMillisecond < nowTime)){
			Log.v("retry", "setFailureTimes clearFailureTimes");
			clearFailureTimes();
		}
		
		if(failureTimes.size() != 0){
			strAuthFailureMillisecond = context.getString(R.string.authFailureMillisecond);
			if(!TextUtils.isEmpty(strAuthFailureMillisecond)){
				authFailureMillisecond = Long.valueOf(strAuthFailureMillisecond);
			}
			long firstFailureTime = failureTimes.get(0);
			if(firstFailureTime + authFailureMillisecond < nowTime){
				Log.v("retry", "(firstFailureTime + authFailureMillisecond) < nowTime : " + (firstFailureTime + authFailureMillisecond < nowTime));
				clearFailureTimes();
			}
		}
		
		failureTimes.add(nowTime);
	}
	
	
	
	/**
	 * Compares the given string with the toCharsString form of the first signing certificate only;
	 * a package that cannot be found is logged and treated as a mismatch.
	 */
	public static boolean checkSignature(Context context, String signature){
		PackageManager pm = context.getPackageManager();
		
		try {
			PackageInfo packInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if(packInfo.signatures.length > 0){
				if(signature.equals(packInfo.signatures[0].toCharsString())){
					return true;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(n.a, "Utils#isCheck", e);
		}
		return false;
	}
	
	/**
	 * 画像をUIに合わせて調整する
	 */
	public static Bitmap scaleForDisplay(Activity activity, Bitmap target){
		if(target == null){
			return null;
		}
		Matrix matrix = new Matrix();
		// The scale is the screen density minus 0.5, with a floor of 1. Example: density 3.0
		// scales by 2.5, density 2.0 by 1.5, and density 1.5 or lower keeps the original size.
		float scaledRate = 1;
		
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		scaledRate = dm.density;
		if(scaledRate-0.5f >= 1.0f){
			scaledRate -= 0.5f;
		}
		else {
			scaledRate = 1.0f;
		}
		
		matrix.postScale(scaledRate, scaledRate);
		Bitmap dstScale = Bitmap.createBitmap(target, 0, 0, target.getWidth(), target.getHeight(), matrix, true);
		
		return dstScale;
	}
	
	/**
	 * 画像を2倍する
	 */
	public static Bitmap scaleBitmapDouble(Bitmap target){
		if(target == null){
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.postScale(2, 2);
		Bitmap dstScale = Bitmap.createBitmap(target, 0, 0, target.getWidth(), target.getHeight(), matrix, true);
		
		return dstScale;
	}
	
	/**
	 * Falls back to "0" only when the package lookup fails.
	 */
	public static String getVersionCode(Context context) {
		PackageManager pm = context.getPackageManager();
		String versionCode = "0";
		try {
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			versionCode = String.valueOf(packageInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return versionCode;
	}
	
	public static String getVersionName(Context context){
		PackageManager pm = context.getPackageManager();
		String versionName = "0";
		try {
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			// versionName can be null when the manifest declares none, and that null is returned
			// as is.
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	
	/**
	 * A non-empty resource value wins; otherwise the lockout lasts 60000 ms.
	 */
	public static long getProhibitionMillis(Context context) {
		long millis = 60000;
		String str = context.getString(R.string.authProhibitionMillisecond);
		if(!TextUtils.isEmpty(str)){
			millis = Long.valueOf(str);
		}
		
		return millis;
	}
	
	
	/**
	 * ネットワーク接続有無を判定(デバイス接続有無を判定)します.
	 * @param context 操作元Context
	 * @return true:接続 false:未接続
	 */
	public static boolean isNetworkConnected(Context context) {
		// ネットワーク接続確認
		final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, which counts as
		// disconnected.
		final NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo == null) {
			return false;
		}
		return networkInfo.isConnected();
	}
	
	
}
