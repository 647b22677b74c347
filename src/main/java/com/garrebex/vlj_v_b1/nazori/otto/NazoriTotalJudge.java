/*
 * Immutable Otto event carrying a page, an average score, old and new levels, a cleared flag, a
 * search category and an isWrongNazori flag. Every field is a final primitive, so instances can go
 * through Java serialization without extra handling.
 */
package com.garrebex.vlj_v_b1.nazori.otto;

import java.io.Serializable;

public class NazoriTotalJudge implements Serializable {
    public final int page;
    public final int averageScore;
    public final int oldLevel;
    public final int newLevel;
    public final boolean isCleared;
    public final int searchCategory;
    public final boolean isWrongNazori;

    public NazoriTotalJudge(int page, int averageScore, int oldLevel, int newLevel,
                            boolean isCleared, int searchCategory, boolean isWrongNazori) {
        this.page = page;
        this.averageScore = averageScore;
        this.oldLevel = oldLevel;
        this.newLevel = newLevel;
        this.isCleared = isCleared;
        this.searchCategory = searchCategory;
        this.isWrongNazori = isWrongNazori;
    }
}
