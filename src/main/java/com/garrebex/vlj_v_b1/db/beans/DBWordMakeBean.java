/*
 * Holds one display string with its voice file name, an int short/long kind and an int position.
 * The plain accessors store values without checks.
 */
package com.garrebex.vlj_v_b1.db.beans;

/**
 * "make"を覚えましょう課のBean
 */
public class DBWordMakeBean {
	public int    isLong;          // 短文長文区分
	public String word;            // 表示用文字列
	public String voiceFileName;   // 音声ファイル名
	public int    position;

	public int getIsLong() {
		return this.isLong;
	}

	public int getPosition() {
		return this.position;
	}

	public String getVoiceFileName() {
		return this.voiceFileName;
	}

	public String getWord() {
		return this.word;
	}

	public void setIsLong(int value) {
		this.isLong = value;
	}

	public void setPosition(int value) {
		this.position = value;
	}

	/**
	 * The accessor is spelled with a capital N, setVoiceFileName, unlike setVoiceFilename in
	 * DBWordInflectBean.
	 */
	public void setVoiceFileName(String value) {
		this.voiceFileName = value;
	}

	public void setWord(String value) {
		this.word = value;
	}
}
