/*
 * Table and column names for the single-history table: an id column plus one column for each field
 * of NazoriHistorySingleTable. Unlike the group and header interfaces, it does not extend
 * BaseColumns.
 */
package com.garrebex.vlj_v_b1.nazori.model.table.columns;

public interface NazoriHistorySingleTableColumns {

    public static final String TABLE_NAME = "nazori_single_history";

    public static final String ID = "id";
    public static final String NAZORI_HISTORY_ID = "nazori_history_id";
    public static final String NAZORI_SINGLE_ID = "nazori_single_id";
    public static final String SCORE = "score";
    public static final String CREATED = "created";
    public static final String WRITE_FILE_NAME = "write_file_name";
}
