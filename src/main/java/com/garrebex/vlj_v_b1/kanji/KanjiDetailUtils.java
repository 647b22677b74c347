/*
 * Holds global show/hide flags, kept per list position, for kanji, on'yomi, kun'yomi and example
 * words. A position that was never set falls back to the matching show-all preference, which
 * defaults to true. The state is static and shared until clear() runs.
 */
package com.garrebex.vlj_v_b1.kanji;

import android.util.SparseBooleanArray;

import app.core.util.PrefsHelper;

public class KanjiDetailUtils {

	public static SparseBooleanArray isKanjiArray = new SparseBooleanArray();
	public static SparseBooleanArray isOnyomiArray = new SparseBooleanArray();
	public static SparseBooleanArray isKunyomiArray = new SparseBooleanArray();
	public static SparseBooleanArray isTangoreiArray = new SparseBooleanArray();

	public static void clear() {
		isKanjiArray.clear();
		isOnyomiArray.clear();
		isKunyomiArray.clear();
		isTangoreiArray.clear();
	}

	public static boolean isKanji(int position){

		// For example, position 3 that was never set and has no stored preference returns true.
		return isKanjiArray.get(position, PrefsHelper.getBoolean("FLASH_KANJI_ALL",true));

	}
	public static boolean isOnyomi(int position){

		return isOnyomiArray.get(position, PrefsHelper.getBoolean("FLASH_ONYOMI_ALL",true));

	}

	public static boolean isKunyomi(int position){

		return isKunyomiArray.get(position, PrefsHelper.getBoolean("FLASH_KUNYOMI_ALL",true));

	}

	public static boolean isTangorei(int position){

		return isTangoreiArray.get(position, PrefsHelper.getBoolean("FLASH_KANJIREI_ALL",true));

	}


	public static void setKanji(int position, boolean isShow){

		// append is built for rising positions and falls back to put otherwise, so setting a
		// position again replaces its old value.
		isKanjiArray.append(position, isShow);

	}
	public static void setOnyomi(int position, boolean isShow){

		isOnyomiArray.append(position, isShow);

	}

	public static void setKunyomi(int position, boolean isShow){

		isKunyomiArray.append(position, isShow);

	}

	public static void setTangorei(int position, boolean isShow){

		isTangoreiArray.append(position, isShow);

	}


}
