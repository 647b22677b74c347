package com.garrebex.vlj_v_b1.util;

import android.content.Context;

public class ResourceUtils {
    /**
     * dpをpxに変換する.
     */
    public static int fromDpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel for non-negative values. For
        // example, 3dp at density 1.5 gives 4.5 + 0.5, which is 5px.
        return (int) (dp * scale + 0.5F);
    }

    /**
     * pxをdpに変換する.
     */
    public static int fromPxToDp(Context context, float px) {
        float scale = context.getResources().getDisplayMetrics().density;
        // For example, 10px at density 3.0 gives 3.33 + 0.5, which truncates to 3dp.
        return (int) ((px / scale) + 0.5F);
    }

    /**
     * drawableのリソースidを取得する.<br>
     * ファイル名は拡張子を含んでも含まなくてもよい.<br>
     *
     * @param context      Context
     * @param resourceName (例:example.png or example)
     * @return リソースid
     * @throws NullPointerException 引数がnullの場合はね例外を発行す.
     */
    public static int getResourceOfDrawable(Context context, String resourceName) {
        //ドット以降の値を排除する.
        resourceName = getFilename(resourceName);

        // getIdentifier returns 0 when no drawable has this name.
        return context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
    }

    /**
     * rawのリソースidを取得する.<br>
     * ファイル名は拡張子を含んでも含まなくてもよい.<br>
     *
     * @param context      Context
     * @param resourceName (例:example.wav or example)
     * @return リソースid
     * @throws NullPointerException 引数がnullの場合はね例外を発行す.
     */
    public static int getResourceOfRaw(Context context, String resourceName) {
        //ドット以降の値を排除する.
        resourceName = getFilename(resourceName);

        // Also returns 0 when no raw resource matches.
        return context.getResources().getIdentifier(resourceName, "raw", context.getPackageName());
    }

    /**
     * 引数指定したファイルネームから、最後のドット以降の値を除去して返却す。<br>
     * ドットが無い場合、または先頭がドットの場合は引数をそのまま返却す。<br>
     *
     * @param resourceName ドット以降を除去する対象ファイルネーム文字列
     * @return 拡張子を除いたファイルネーム
     */
    public static String getFilename(String resourceName) {
        //ドット以降の値を排除する.
        int dotNum = resourceName.lastIndexOf('.');

        // ドットなし.
        if (dotNum == -1) {
            return resourceName;
        }

        // 先頭がドット.
        if (dotNum == 0) {
            // A name like ".png" is returned whole instead of becoming an empty name.
            return resourceName;
        }

        // Only the last extension is cut, so "a.b.png" becomes "a.b".
        return resourceName.substring(0, dotNum);
    }
}
