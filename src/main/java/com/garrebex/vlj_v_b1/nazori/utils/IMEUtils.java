/*
 * Hides the soft keyboard for each given EditText by passing its window token to the system input
 * method service; with no arguments nothing happens.
 */
package com.garrebex.vlj_v_b1.nazori.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class IMEUtils {
    public static void dismissIME(Context context, EditText... ets) {
        InputMethodManager imm = (InputMethodManager)context.getSystemService("input_method");

        for(EditText et : ets) {
            imm.hideSoftInputFromWindow(et.getWindowToken(), 2);
        }

    }
}
