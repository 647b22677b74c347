/*
 * Holds one word card: ids, short and long Japanese text in kanji, hiragana and katakana, English,
 * image and voice file names, and int flags. Every field except isLong also has a plain getter and
 * setter that store and return values unchanged. The only derived state is baseFilename, which the
 * no-argument setBaseFilename builds from filenameFront and type, so both must be set before that
 * call. Because it implements Serializable, instances can be written and read whole through Java
 * serialization.
 */
package com.garrebex.vlj_v_b1.db.beans;

import java.io.Serializable;

public class DBWordBean implements Serializable {
	public int    categoryId;
	/**
	 * Starts at 0, so getRegisterFrom returns 0 for a bean whose setter was never called.
	 */
	public int    registerFrom = 0;
	public int    cardId;
	public int    lessonId;
	public int    id;
	public int    longShortFlg;
	public String filenameFront;    //リソース名の頭につける名前
	public String voiceFilename;
	public String shortVoiceFilename;
	public String english;
	public String shortKanji;
	public String longKanji;
	public String description;
	public String shortHiragana;
	public String longHiragana;
	public String shortKatakana;
	public String longKatakana;
	public int    exampleShowFlg;
	public int    utiyosoShowFlg;
	public int    vgroup;
	public String imageFilename;
	public String levelId;
	/**
	 * type is also the middle part of the name that setBaseFilename() derives, between
	 * filenameFront and the "_s" suffix.
	 */
	public int    type;
	public int    imageType;
	public int    initialDisplay;
	public int    isUtiyoso;
	public int    isMake;
	public int    isCan;
	/**
	 * Stays null until one of the setBaseFilename overloads runs, and is not recomputed when
	 * filenameFront or type change afterwards.
	 */
	public String baseFilename;
	public String categoryName;
	public int    imageId;

	// ビューの表示設定
	public static final int DISP_ALL   = 0;
	/**
	 * The four DISP_ values are the distinct ints 0 to 3. Being static, they belong to the class
	 * rather than to each bean, and serialization does not write them out.
	 */
	public static final int DISP_LONG  = 1;
	public static final int DISP_SHORT = 2;
	public static final int DISP_NONE  = 3;

	/**
	 * A boolean that starts false, unlike the int 0/1 isLong fields of the other beans. No
	 * accessor exposes it, so callers use the field directly.
	 */
	public boolean isLong = false;

	public String getBaseFilename() {
		return baseFilename;
	}

	public int getCardId() {
		return cardId;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getDescription() {
		return description;
	}

	public String getEnglish() {
		return english;
	}

	public int getExampleShowFlg() {
		return exampleShowFlg;
	}

	public String getFilenameFront() {
		return filenameFront;
	}

	public int getId() {
		return id;
	}

	public String getImageFilename() {
		return imageFilename;
	}

	public int getImageId() {
		return imageId;
	}

	public int getImageType() {
		return imageType;
	}

	public int getInitialDisplay() {
		return initialDisplay;
	}

	public int getIsCan() {
		return isCan;
	}

	public int getIsMake() {
		return isMake;
	}

	public int getIsUtiyoso() {
		return isUtiyoso;
	}

	public int getLessonId() {
		return lessonId;
	}

	public String getLevelId() {
		return levelId;
	}

	public String getLongHiragana() {
		return longHiragana;
	}

	public String getLongKanji() {
		return longKanji;
	}

	public String getLongKatakana() {
		return longKatakana;
	}

	public int getLongShortFlg() {
		return longShortFlg;
	}

	/**
	 * 登録（取得）元の取得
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

	public String getShortVoiceFilename() {
		return shortVoiceFilename;
	}

	public int getType() {
		return type;
	}

	public int getUtiyosoShowFlg() {
		return utiyosoShowFlg;
	}

	public int getVgroup() {
		return vgroup;
	}

	public String getVoiceFilename() {
		return voiceFilename;
	}

	/**
	 * 表示用のベースファイル名決定
	 * （例）file_name_0_s
	 */
	public void setBaseFilename() {
		// Reads filenameFront and type at the moment of the call. With filenameFront "apple" and
		// type 2 the result is "apple_2_s". An unset type gives "apple_0_s", and a null
		// filenameFront is concatenated as the text "null", giving "null_2_s".
		this.baseFilename = this.filenameFront + "_" + this.type + "_s";
	}

	/**
	 * 実際にファイル名を設定する
	 * @param value ファイル名
	 */
	public void setBaseFilename(String value) {
		// Stores the name as given, replacing any value the no-argument overload derived.
		// Whichever overload runs last decides baseFilename.
		this.baseFilename = value;
	}

	public void setCardId(int value) {
		this.cardId = value;
	}

	public void setCategoryId(int value) {
		this.categoryId = value;
	}

	public void setCategoryName(String value) {
		this.categoryName = value;
	}

	public void setDescription(String value) {
		this.description = value;
	}

	public void setEnglish(String english) {
		this.english = english;
	}

	public void setExampleShowFlg(int value) {
		this.exampleShowFlg = value;
	}

	public void setFilenameFront(String value) {
		this.filenameFront = value;
	}

	public void setId(int value) {
		this.id = value;
	}

	public void setImageFilename(String value) {
		this.imageFilename = value;
	}

	public void setImageId(int value) {
		this.imageId = value;
	}

	public void setImageType(int value) {
		this.imageType = value;
	}

	public void setInitialDisplay(int value) {
		this.initialDisplay = value;
	}

	public void setIsCan(int value) {
		this.isCan = value;
	}

	public void setIsMake(int value) {
		this.isMake = value;
	}

	public void setIsUtiyoso(int value) {
		this.isUtiyoso = value;
	}

	public void setLessonId(int lessonId) {
		this.lessonId = lessonId;
	}

	public void setLevelId(String value) {
		this.levelId = value;
	}

	public void setLongHiragana(String value) {
		this.longHiragana = value;
	}

	public void setLongKanji(String value) {
		this.longKanji = value;
	}

	public void setLongKatakana(String value) {
		this.longKatakana = value;
	}

	public void setLongShortFlg(int value) {
		this.longShortFlg = value;
	}

	/**
	 * 登録（取得）元の設定
	 * @param value 登録（取得）元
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

	public void setShortVoiceFilename(String value) {
		this.shortVoiceFilename = value;
	}

	public void setType(int value) {
		this.type = value;
	}

	public void setUtiyosoShowFlg(int value) {
		this.utiyosoShowFlg = value;
	}

	public void setVgroup(int value) {
		this.vgroup = value;
	}

	public void setVoiceFilename(String voiceFilename) {
		this.voiceFilename = voiceFilename;
	}
}
