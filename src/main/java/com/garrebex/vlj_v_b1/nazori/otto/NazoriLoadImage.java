/*
 * Otto event carrying a Bitmap together with its page, score and number; all four are stored as
 * given and stay mutable.
 */
package com.garrebex.vlj_v_b1.nazori.otto;

import android.graphics.Bitmap;

public class NazoriLoadImage {
    public Bitmap bitmap;
    public int page;
    public int score;
    public int number;

    public NazoriLoadImage(Bitmap bitmap, int page, int score, int number) {
        this.bitmap = bitmap;
        this.page = page;
        this.score = score;
        this.number = number;
    }
}
