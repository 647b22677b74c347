/*
 * Pairs a verb with a noun for one example. The verb side carries short and long Japanese strings,
 * English, a file name and a voice file name. The noun side carries one Japanese string with its
 * English, file name and voice file name. All nine fields are public Strings that start null, and
 * each accessor only stores or returns its field with no checks. Unlike DBWordBean, it is not
 * Serializable.
 */
package com.garrebex.vlj_v_b1.db.beans;

public class DBWordExampleNounBean {
	/**
	 * The verb keeps separate short and long Japanese strings, while the noun has only the single
	 * nounJapanese value.
	 */
	public String verbJapaneseShort;
	public String verbJapaneseLong;
	public String verbEnglish;
	public String verbFilename;
	public String verbVoiceFilename;
	public String nounJapanese;
	public String nounEnglish;
	public String nounFilename;
	public String nounVoiceFilename;

	public String getNounEnglish() {
		return nounEnglish;
	}

	public String getNounFilename() {
		return nounFilename;
	}

	public String getNounJapanese() {
		return nounJapanese;
	}

	public String getNounVoiceFilename() {
		return nounVoiceFilename;
	}

	public String getVerbEnglish() {
		return verbEnglish;
	}

	public String getVerbFilename() {
		return verbFilename;
	}

	public String getVerbJapaneseLong() {
		return verbJapaneseLong;
	}

	public String getVerbJapaneseShort() {
		return verbJapaneseShort;
	}

	public String getVerbVoiceFilename() {
		return verbVoiceFilename;
	}

	public void setNounEnglish(String nounEnglish) {
		this.nounEnglish = nounEnglish;
	}

	public void setNounFilename(String nounFilename) {
		this.nounFilename = nounFilename;
	}

	public void setNounJapanese(String nounJapanese) {
		this.nounJapanese = nounJapanese;
	}

	public void setNounVoiceFilename(String nounVoiceFilename) {
		this.nounVoiceFilename = nounVoiceFilename;
	}

	public void setVerbEnglish(String verbEnglish) {
		this.verbEnglish = verbEnglish;
	}

	public void setVerbFilename(String verbFilename) {
		this.verbFilename = verbFilename;
	}

	public void setVerbJapaneseLong(String verbJapaneseLong) {
		this.verbJapaneseLong = verbJapaneseLong;
	}

	public void setVerbJapaneseShort(String verbJapaneseShort) {
		this.verbJapaneseShort = verbJapaneseShort;
	}

	public void setVerbVoiceFilename(String verbVoiceFilename) {
		this.verbVoiceFilename = verbVoiceFilename;
	}

}
