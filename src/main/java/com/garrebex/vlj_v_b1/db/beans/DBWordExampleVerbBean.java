/*
 * Holds ten String values for one verb entry: a name, short and long kanji and hiragana, English,
 * a character value and three image names. Each getter and setter only returns or stores its
 * field. Nothing is derived or validated, every field starts null, and callers may also use the
 * public fields directly.
 */
package com.garrebex.vlj_v_b1.db.beans;

public class DBWordExampleVerbBean {
	public String name;
	public String shortKanji;
	public String shortHiragana;
	public String longKanji;
	public String longHiragana;
	public String english;
	public String character;
	public String pictureImage;
	/**
	 * shortWordImage and longWordImage hold separate values for the short and long forms, while
	 * pictureImage is a single value for the whole bean.
	 */
	public String shortWordImage;
	public String longWordImage;

	public String getCharacter() {
		return character;
	}
	public String getEnglish() {
		return english;
	}
	public String getLongHiragana() {
		return longHiragana;
	}
	public String getLongKanji() {
		return longKanji;
	}
	public String getLongWordImage() {
		return longWordImage;
	}
	public String getName() {
		return name;
	}
	public String getPictureImage() {
		return pictureImage;
	}
	public String getShortHiragana() {
		return shortHiragana;
	}
	public String getShortKanji() {
		return shortKanji;
	}
	public String getShortWordImage() {
		return shortWordImage;
	}
	public void setCharacter(String character) {
		this.character = character;
	}
	public void setEnglish(String english) {
		this.english = english;
	}
	public void setLongHiragana(String longHiragana) {
		this.longHiragana = longHiragana;
	}
	public void setLongKanji(String longKanji) {
		this.longKanji = longKanji;
	}
	public void setLongWordImage(String longWordImage) {
		this.longWordImage = longWordImage;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPictureImage(String pictureImage) {
		this.pictureImage = pictureImage;
	}
	public void setShortHiragana(String shortHiragana) {
		this.shortHiragana = shortHiragana;
	}
	public void setShortKanji(String shortKanji) {
		this.shortKanji = shortKanji;
	}
	public void setShortWordImage(String shortWordImage) {
		this.shortWordImage = shortWordImage;
	}

}
