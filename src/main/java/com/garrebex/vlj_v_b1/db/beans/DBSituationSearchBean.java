package com.garrebex.vlj_v_b1.db.beans;

/**
 * 状況Bean
 */
public class DBSituationSearchBean {
	/**
	 * Fields are public and the accessors only copy values, so direct writes and setters behave
	 * the same; neither validates input.
	 */
	public int    genreId;
	public String genreName;
	public int    situationId;
	public String levelId;
	public String situationName;
	/**
	 * An int defaulting to zero, so an unset count cannot be told apart from a situation with no
	 * cards.
	 */
	public int    count;

	/**
	 * 状況一覧の数量(カード数)を取得する
	 * @return 状況一覧の数量(カード数)
	 */
	public int getCount() {
		return count;
	}

	/**
	 * ジャンルの取得
	 * @return ジャンルＩＤ
	 */
	public int getGenreId() {
		return genreId;
	}

	/**
	 * ジャンル名の取得
	 * @return ジャンル名
	 */
	public String getGenreName() {
		return genreName;
	}

	/**
	 * レベルIDの取得
	 * @return レベルID
	 */
	public String getLevelId() {
		return levelId;
	}

	/**
	 * 状況ＩＤの取得
	 * @return 状況ＩＤ
	 */
	public int getSituationId() {
		return situationId;
	}

	/**
	 * 状況名の取得
	 * @return 状況名
	 */
	public String getSituationName() {
		return situationName;
	}

	/**
	 * 状況一覧の数量(カード数)を設定する
	 * @param value 状況一覧の数量(カード数)
	 */
	public void setCount(int value) {
		this.count = value;
	}

	/**
	 * ジャンルの設定
	 * @param value ジャンルＩＤ
	 */
	public void setGenreId(int value) {
		this.genreId = value;
	}

	/**
	 * ジャンル名の設定
	 * @param value ジャンル名
	 */
	public void setGenreName(String value) {
		this.genreName = value;
	}

	/**
	 * レベルIDの設定
	 * @param value レベルID
	 */
	public void setLevelId(String value) {
		this.levelId = value;
	}

	/**
	 * 状況ＩＤの設定
	 * @param value 状況ＩＤ
	 */
	public void setSituationId(int value) {
		this.situationId = value;
	}

	/**
	 * 状況名の設定
	 * @param value 状況名
	 */
	public void setSituationName(String value) {
		this.situationName = value;
	}
}
