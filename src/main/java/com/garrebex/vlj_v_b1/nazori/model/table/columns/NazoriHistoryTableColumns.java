/*
 * Table and column names for the history table: an id column plus one column for each field of
 * NazoriHistoryTable.
 */
package com.garrebex.vlj_v_b1.nazori.model.table.columns;

public interface NazoriHistoryTableColumns {

    public static final String TABLE_NAME = "nazori_history";

    public static final String ID = "id";
    public static final String NAZORI_WORD_ID = "nazori_word_id";
    public static final String TYPE = "type";
    public static final String RANK = "rank";
    public static final String SCORE = "score";
    public static final String CREATED = "created";
}
