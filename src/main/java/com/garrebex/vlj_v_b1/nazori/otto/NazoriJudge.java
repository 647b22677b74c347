/*
 * Otto event carrying a position, a score, a final isWrongNazori flag, a Bitmap and a list of
 * Paths. The constructor stores the Bitmap and list references as given, so subscribers share the
 * same objects as the code that posts the event.
 */
package com.garrebex.vlj_v_b1.nazori.otto;

import android.graphics.Bitmap;
import android.graphics.Path;

import java.util.ArrayList;

public class NazoriJudge {
    public int position;
    public int score;
    public final boolean isWrongNazori;
    public Bitmap bitmap;
    public ArrayList<Path> pathList;

    public NazoriJudge(int position, int score, boolean isWrongNazori, Bitmap bitmap, ArrayList<Path> pathList) {
        this.position = position;
        this.score = score;
        this.isWrongNazori = isWrongNazori;
        this.bitmap = bitmap;
        this.pathList = pathList;
    }
}
