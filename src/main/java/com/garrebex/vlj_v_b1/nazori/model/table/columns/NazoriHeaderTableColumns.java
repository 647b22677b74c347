/*
 * Table and column names for the header table, which uses the same header_id column name as the
 * group table.
 */
package com.garrebex.vlj_v_b1.nazori.model.table.columns;

import android.provider.BaseColumns;

public interface NazoriHeaderTableColumns extends BaseColumns {

    public static final String TABLE_NAME = "nazori_header";

    public static final String HEADER_ID = "header_id";
    public static final String NAME = "name";
}
