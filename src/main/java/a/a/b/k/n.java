package a.a.b.k;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

/**
 * The app's log helper and device key: the tag every screen logs under, and a key that stays the
 * same on one device, so that a session saved on another device can be told apart.
 */
public class n {
    public static String a = "WordBook";

    public static void a(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void b(String msg) {
        Log.i(a, msg);
    }

    public static void d(String msg) {
        Log.d(a, msg);
    }

    public static String a(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
