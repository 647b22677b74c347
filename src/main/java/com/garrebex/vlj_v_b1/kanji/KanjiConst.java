/*
 * Preference keys for the four show-all flash toggles; KanjiDetailUtils uses the same strings as
 * literals.
 */
package com.garrebex.vlj_v_b1.kanji;

public class KanjiConst {

    public static final String KEY_FLASH_KANJI = "FLASH_KANJI_ALL";
    public static final String KEY_FLASH_ON = "FLASH_ONYOMI_ALL";
    public static final String KEY_FLASH_KUN = "FLASH_KUNYOMI_ALL";
    public static final String KEY_FLASH_TANGOREI = "FLASH_KANJIREI_ALL";
}
