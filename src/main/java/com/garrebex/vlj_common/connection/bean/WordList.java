package com.garrebex.vlj_common.connection.bean;

/**
 * Plain holder for one word row sent to or from the server. Fields are public and also have
 * getters and setters, so both paths read and write the same int values, which default to 0.
 */
public class WordList {

	public int	word_id;
	public int	word_memorization;
	public int	word_type;
	public int	word_delete;

	/**
	 * @return the word_delete
	 */
	public int getWord_delete() {
		return word_delete;
	}

	/**
	 * @return the word_id
	 */
	public int getWord_id() {
		return word_id;
	}

	/**
	 * @return the word_memorization
	 */
	public int getWord_memorization() {
		return word_memorization;
	}

	/**
	 * @return the word_type
	 */
	public int getWord_type() {
		return word_type;
	}

	/**
	 * @param word_delete
	 *            the word_delete to set
	 */
	public void setWord_delete(int word_delete) {
		this.word_delete = word_delete;
	}

	/**
	 * @param word_id
	 *            the word_id to set
	 */
	public void setWord_id(int word_id) {
		this.word_id = word_id;
	}

	/**
	 * @param word_memorization
	 *            the word_memorization to set
	 */
	public void setWord_memorization(int word_memorization) {
		this.word_memorization = word_memorization;
	}

	/**
	 * @param word_type
	 *            the word_type to set
	 */
	public void setWord_type(int word_type) {
		this.word_type = word_type;
	}

}
