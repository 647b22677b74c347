package com.garrebex.vlj_v_b1.login;

import android.content.Context;

import a.a.b.k.n;

/**
 * The login id LoginActivity stores and BaseActivity.checkLoginID compares: this device's key.
 */
public class LoginUtil {

    public static String createLoginId(Context context) {
        return n.a(context);
    }
}
