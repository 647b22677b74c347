/*
 * Holds one display word, its voice file name, an int isLong kind and an int utiyoso value. The
 * accessors return and store these unchanged.
 */
package com.garrebex.vlj_v_b1.db.beans;

public class DBWordUtiiYosoBean {
	public int utiyoso;
	public int isLong;
	public String voiceFileName;
	public String word;

	public int getIsLong() {
		return isLong;
	}
	public int getUtiyoso() {
		return utiyoso;
	}
	public String getVoiceFileName() {
		return voiceFileName;
	}
	public String getWord() {
		return word;
	}
	public void setIsLong(int isLong) {
		this.isLong = isLong;
	}
	public void setUtiyoso(int utiyoso) {
		this.utiyoso = utiyoso;
	}
	public void setVoiceFileName(String voiceFileName) {
		this.voiceFileName = voiceFileName;
	}
	public void setWord(String word) {
		this.word = word;
	}

}
