/*
 * Serializable row holder for the single-history table, without its id column; score and created
 * default to zero.
 */
package com.garrebex.vlj_v_b1.nazori.model.table;

import java.io.Serializable;

public class NazoriHistorySingleTable implements Serializable {
    public long nazoriHistoryId;
    public long nazoriSingleId;
    public int score = 0;
    public long created = 0L;
    public String writeFileName;
}
