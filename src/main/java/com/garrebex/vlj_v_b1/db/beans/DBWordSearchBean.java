/*
 * Holds one search result row: a card id, an id, short kanji, hiragana and katakana, long
 * hiragana, English, an image file name, an int sort value, a level id and a register source. Its
 * accessors store and return values unchanged with no validation.
 */
package com.garrebex.vlj_v_b1.db.beans;

public class DBWordSearchBean {
	/**
	 * The uppercase ID is kept in the accessor names getCardID and setCardID, while id below uses
	 * getId and setId.
	 */
	public int         cardID;
	public String      shortKanji;
	public String      shortHiragana;
	public String      shortKatakana;
	public String      longHiragana;
	public String      english;
	public int         id;
	public String      imageFileName;
	public int         sort;
	public String      levelId;
	/**
	 * Starts at 0, so getRegisterFrom returns 0 until setRegisterFrom is called, matching
	 * DBWordBean.
	 */
	public int         registerFrom = 0;

	public int getCardID() {
		return cardID;
	}

	public String getEnglish() {
		return english;
	}

	public int getId() {
		return id;
	}

	/**
	 * イメージファイル名を取得する
	 */
	public String getImageFileName() {
		return imageFileName;
	}

	public String getLevelId() {
		return levelId;
	}

	public String getLongHiragana() {
		return longHiragana;
	}

	/**
	 * 登録(取得)元の取得
	 * @return 登録(取得)元
	 */
	public int getRegisterFrom() {
		return registerFrom;
	}

	public String getShortHiragana() {
		return shortHiragana;
	}

	public String getShortKanji() {
		return shortKanji;
	}

	public String getShortKatakana() {
		return shortKatakana;
	}

	public int getSort() {
		return sort;
	}

	public void setCardID(int value) {
		this.cardID = value;
	}

	public void setEnglish(String english) {
		this.english = english;
	}

	public void setId(int value) {
		this.id = value;
	}

	/**
	 * イメージファイル名を設定する
	 * @param value イメージファイル名
	 */
	public void setImageFileName(String value) {
		this.imageFileName = value;
	}

	public void setLevelId(String value) {
		this.levelId = value;
	}

	public void setLongHiragana(String value) {
		this.longHiragana = value;
	}

	/**
	 * 登録(取得)元の設定
	 * @param value 登録(取得)元
	 */
	public void setRegisterFrom(int value) {
		this.registerFrom = value;
	}

	public void setShortHiragana(String value) {
		this.shortHiragana = value;
	}

	public void setShortKanji(String value) {
		this.shortKanji = value;
	}

	public void setShortKatakana(String value) {
		this.shortKatakana = value;
	}

	/**
	 * Stores any int as given. Nothing here orders rows by it or checks it for duplicates.
	 */
	public void setSort(int value) {
		this.sort = value;
	}
}
