/*
 * Holds SQL text as constants. The memo.-prefixed CREATE statements work only on a connection that
 * has attached the memorization database as memo, as DataBaseHelper.copydatabase does before
 * running them. The other statements name no schema, so they act on the main database of whatever
 * connection runs them. Every statement uses IF NOT EXISTS or IF EXISTS, so running one again
 * where its table is already present or already absent makes no change.
 */
package com.garrebex.vlj_v_b1.db;

/**
 * SQL定数クラス.
 */
public class SQLConst {

    /**
     * Only card_id is required; when a column is omitted, sort defaults to 0, register_from to 1,
     * initial_display to 1 and category_id to 0, and id is assigned by AUTOINCREMENT.
     */
    public static final String CREATE_MY_WORDS = "CREATE TABLE IF NOT EXISTS memo.my_words ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "card_id INTEGER NOT NULL,"
            + "lesson_id INTEGER,"
            + "situation_id INTEGER,"
            + "long_hiragana TEXT,"
            + "long_kanji TEXT,"
            + "long_katakana TEXT,"
            + "short_hiragana TEXT,"
            + "short_kanji TEXT,"
            + "short_katakana TEXT,"
            + "type INTEGER,"
            + "long_short_flg INTEGER DEFAULT 0,"
            + "initial_display INTEGER DEFAULT 1,"
            + "english TEXT,"
            + "image_type INTEGER DEFAULT 0,"
            + "image_filename TEXT,"
            + "voice_filename TEXT,"
            + "short_voice_filename TEXT,"
            + "example_show_flg INTEGER,"
            + "utiyoso_show_flg INTEGER,"
            + "sort INTEGER NOT NULL DEFAULT 0,"
            + "search_word TEXT,"
            + "vgroup INTEGER,"
            + "register_from INTEGER NOT NULL DEFAULT 1,"
            + "description TEXT"
            + ", category_id INTEGER NOT NULL DEFAULT 0);";

    /**
     * level is also in EXPORT_TABLES, and copydatabase refreshes it before running this statement,
     * so this creates memo.level only when the vocabulary file has no level DDL.
     */
    public static final String CREATE_CLASSES = "CREATE TABLE IF NOT EXISTS memo.level ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "level_id TEXT NOT NULL,"
            + "level_name TEXT NOT NULL,"
            + "contents_version INTEGER NOT NULL);";

    /**
     * There is no key, so the same word_id can appear in several rows; flag defaults to 0 and the
     * other three columns must be supplied.
     */
    public static final String CREATE_USER_DATA_MEMO = "CREATE TABLE IF NOT EXISTS memo.user_data_upload_memorization ("
            + "word_id INTEGER NOT NULL,"
            + "is_memorization INTEGER NOT NULL,"
            + "register_type INTEGER NOT NULL,"
            + "flag INTEGER NOT NULL DEFAULT 0);";

    /**
     * Holds a subset of the my_words columns plus flag, which defaults to 0.
     */
    public static final String CREATE_USER_DATA_MY_WORDS = "CREATE TABLE IF NOT EXISTS memo.user_data_upload_my_words ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT," // my_words_id
            + "card_id INTEGER NOT NULL,"
            + "lesson_id INTEGER,"
            + "situation_id INTEGER,"
            + "short_hiragana TEXT,"
            + "short_kanji TEXT,"
            + "english TEXT,"
            + "description TEXT,"
            + "flag INTEGER NOT NULL DEFAULT 0);";

    /**
     * words_option テーブル作成.
     */
    public static final String CREATE_WORDS_OPTION =
            "CREATE TABLE IF NOT EXISTS words_option (word_id INTEGER PRIMARY KEY, lesson_sort INTEGER);";

    /**
     * tekei テーブル作成.
     */
    public static final String CREATE_TEKEI =
            "CREATE TABLE IF NOT EXISTS tekei (id INTEGER NOT NULL PRIMARY KEY, word_id INTEGER NOT NULL, word TEXT NOT NULL, tekei INTEGER NOT NULL, is_long INTEGER NOT NULL, voice_filename TEXT);";

    /**
     * Running this and then CREATE_NAZORI_SINGLE leaves nazori_single empty with the columns shown
     * below.
     */
    public static final String DROP_TABLE_NAZORI_SINGLE = "DROP TABLE IF EXISTS nazori_single";

    /**
     * Paired with CREATE_NAZORI_WORD in the same way.
     */
    public static final String DROP_TABLE_NAZORI_WORD = "DROP TABLE IF EXISTS nazori_word";

    /**
     * Paired with CREATE_NAZORI_HISTORY.
     */
    public static final String DROP_TABLE_NAZORI_HISTORY = "DROP TABLE IF EXISTS nazori_history";

    /**
     * Drops nazori_single_history, the table that CREATE_NAZORI_HISTORY_SINGLE creates.
     */
    public static final String DROP_TABLE_NAZORI_HISTORY_SINGLE = "DROP TABLE IF EXISTS nazori_single_history";

    /**
     * なぞり単位DBテーブル作成.
     */
    public static final String CREATE_NAZORI_SINGLE =
            "CREATE TABLE IF NOT EXISTS nazori_single (id INTEGER PRIMARY KEY, name TEXT NOT NULL, " +
                    "stroke_json_file_name TEXT NOT NULL, image_file_name TEXT NOT NULL, " +
                    "sample_image_file_name TEXT NOT NULL, stroke_image_file_name TEXT, init_json_file_a TEXT);";

    /**
     * なぞり語DBテーブル作成.
     */
    public static final String CREATE_NAZORI_WORD =
            "CREATE TABLE IF NOT EXISTS nazori_word (id INTEGER PRIMARY KEY, " +
                    "group_id INTEGER NOT NULL, nazori_word TEXT NOT NULL, " +
                    "nazori_single_ids TEXT NOT NULL, type INTEGER NOT NULL, " +
                    "sound_file_name TEXT, lesson_id INTEGER, " +
                    "word_id INTEGER NOT NULL, class_id TEXT NOT NULL, level_id TEXT NOT NULL, " +
                    "search_word TEXT NOT NULL);";

    /**
     * なぞり履歴DBテーブル作成.
     */
    public static final String CREATE_NAZORI_HISTORY =
            "CREATE TABLE IF NOT EXISTS nazori_history (id INTEGER PRIMARY KEY, nazori_word_id INTEGER NOT NULL, " +
                    "score INTEGER NOT NULL, type INTEGER NOT NULL, rank INTEGER NOT NULL, created INTEGER NOT NULL);";


    /**
     * なぞり単位履歴DBテーブル作成.
     */
    public static final String CREATE_NAZORI_HISTORY_SINGLE =
            "CREATE TABLE IF NOT EXISTS nazori_single_history (id INTEGER PRIMARY KEY, nazori_history_id INTEGER NOT NULL, " +
                    "nazori_single_id INTEGER NOT NULL, score INTEGER NOT NULL, created INTEGER NOT NULL, write_file_name TEXT NOT NULL);";
}
