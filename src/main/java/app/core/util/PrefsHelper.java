/*
 * Static wrapper over one shared SharedPreferences instance. The prefs field has to be assigned
 * before any method is called. Getters return the given default when a key is absent. Each put…2
 * method writes one key with a synchronous commit and returns whether the commit succeeded.
 */
package app.core.util;

import android.content.SharedPreferences;

public class PrefsHelper {
	public static SharedPreferences prefs;
	
	public static int getInt(String key, int defValue){
		return prefs.getInt(key, defValue);
	}
	public static long getLong(String key, long defValue){
		return prefs.getLong(key, defValue);
	}
	public static String getString(String key, String defValue){
		return prefs.getString(key, defValue);
	}
	public static boolean getBoolean(String key, boolean defValue){
		return prefs.getBoolean(key, defValue);
	}
	
	public static boolean putInt2(String key, int value){
		return prefs.edit().putInt(key, value).commit();
	}
	
	public static boolean putLong2(String key, long value){
		return prefs.edit().putLong(key, value).commit();
	}
	
	
	public static boolean putString2(String key, String value){
		return prefs.edit().putString(key, value).commit();
	}
	
	public static boolean putBoolean2(String key, boolean value){
		return prefs.edit().putBoolean(key, value).commit();
	}
	
	
}
