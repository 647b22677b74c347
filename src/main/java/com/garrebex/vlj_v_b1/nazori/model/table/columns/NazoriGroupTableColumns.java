/*
 * Table and column name constants for the group table; extending BaseColumns also brings in the
 * _ID and _COUNT names.
 */
package com.garrebex.vlj_v_b1.nazori.model.table.columns;

import android.provider.BaseColumns;

public interface NazoriGroupTableColumns extends BaseColumns {

    public static final String TABLE_NAME = "nazori_group";

    public static final String HEADER_ID = "header_id";
    public static final String GROUP_ID = "group_id";
    public static final String NAME = "name";
}
