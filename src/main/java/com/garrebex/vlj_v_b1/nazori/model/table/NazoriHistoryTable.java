/*
 * Serializable row holder for the history table; rank starts at 1, while score and created start
 * at 0.
 */
package com.garrebex.vlj_v_b1.nazori.model.table;

import java.io.Serializable;

public class NazoriHistoryTable implements Serializable {
    public long nazoriWordId;
    public int type;
    public int rank = 1;
    public int score = 0;
    public long created = 0L;
}
