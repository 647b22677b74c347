/*
 * Table and column names for the single table: an id column plus one column for each name and
 * file-name field of NazoriSingleTable.
 */
package com.garrebex.vlj_v_b1.nazori.model.table.columns;

public interface NazoriSingleColumns {

    public static final String TABLE_NAME = "nazori_single";

    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String IMAGE_FILE_NAME = "image_file_name";
    public static final String STROKE_IMAGE_FILE_NAME = "stroke_image_file_name";
    public static final String STROKE_JSON_FILE_NAME = "stroke_json_file_name";
    /**
     * This column name ends in an _a suffix, which the initJsonFile field name in
     * NazoriSingleTable does not have.
     */
    public static final String INIT_JSON_FILE_A = "init_json_file_a";
    public static final String SAMPLE_IMAGE_FILE_NAME = "sample_image_file_name";
}
