/*
 * Carries one word record as bare public fields with no methods, so callers read and write the
 * fields directly. It repeats many DBWordBean fields and adds situationId, searchWord and sort,
 * and as a Serializable it can be written out whole.
 */
package com.garrebex.vlj_v_b1.db.beans;

import java.io.Serializable;

/**
 * 自分の単語要約Bean
 */
public class DBMyWordSummaryBean implements Serializable {
	public int    categoryId;
	public String categoryName;
	public int    cardId;
	public int    lessonId;
	public int    id;
	public int    longShortFlg;
	public String english;
	public String imageFilename;
	public String voiceFilename;
	public String shortVoiceFilename;
	public int    situationId;
	public String shortKanji;
	public String longKanji;
	public String description;
	public String shortHiragana;
	public String longHiragana;
	public String shortKatakana;
	public String longKatakana;
	public int    registerFrom;
	public int    exampleShowFlg;
	public int    utiyosoShowFlg;
	public String searchWord;
	public int    sort;
	public int    type;
	public int    imageType;
	public int    initialDisplay;
}
