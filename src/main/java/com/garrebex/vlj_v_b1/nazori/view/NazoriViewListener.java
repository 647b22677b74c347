/*
 * Lists what NazoriView offers through this interface: turning touch input off, sharing its stroke
 * paths and bitmap, reporting whether a draw has finished, switching to result display and
 * requesting a redraw.
 */
package com.garrebex.vlj_v_b1.nazori.view;

import android.graphics.Bitmap;
import android.graphics.Path;

import java.util.ArrayList;

/**
 * UIに触れる処理を切り出したViewListenerです。
 */

public interface NazoriViewListener {
    void disableOnTouchListener();
    ArrayList<Path> getPathList();
    boolean isPainted();
    Bitmap getBitmap();
    void judge();
    void invalidateView();
}
