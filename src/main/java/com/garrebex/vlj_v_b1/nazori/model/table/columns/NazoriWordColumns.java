/*
 * Table and column names for the word table: one for each field of NazoriWordTable, including
 * search_word.
 */
package com.garrebex.vlj_v_b1.nazori.model.table.columns;

public interface NazoriWordColumns {

    public static final String TABLE_NAME = "nazori_word";

    public static final String ID = "id";
    public static final String GROUP_ID = "group_id";
    public static final String NAZORI_WORD = "nazori_word";
    public static final String SOUND_FILE_NAME = "sound_file_name";
    /**
     * Holds the same data as NazoriWordTable.nazoriSingleIds, a single String field that can carry
     * several ids.
     */
    public static final String NAZORI_SINGLE_IDS = "nazori_single_ids";
    public static final String CLASS_ID = "class_id";
    public static final String LEVEL_ID = "level_id";
    public static final String LESSON_ID = "lesson_id";
    public static final String WORD_ID = "word_id";
    public static final String TYPE = "type";
    public static final String SEARCH_WORD = "search_word";
}
