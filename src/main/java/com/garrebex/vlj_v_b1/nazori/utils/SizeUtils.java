/*
 * Converts between pixels and dp using the display density.
 */
package com.garrebex.vlj_v_b1.nazori.utils;

import android.content.Context;

public class SizeUtils {

    public static int getResourceId(Context context, int id){
        return context.getResources().getDimensionPixelSize(id);
    }

    //Px値をDpへ変換
    public static int getFromPxToDp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before the int cast to round: at density 2.0, 45px gives 23.
        return (int) ((pxValue / scale) + 0.5);
    }

    //Dpをpx値へ変換
    public static int getFromDpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Truncates instead of rounding: 10.3dp at density 2.0 gives 20px.
        return (int) (dpValue * scale);
    }
}
