/*
 * Holds a tracing session's search settings: a fixed category (1 character, 2 sound) and type
 * (1001 hiragana/katakana, 1002 kanji), plus mutable navigation state, a word ID list with a
 * position in it. The boolean helpers just compare these codes.
 */
package com.garrebex.vlj_v_b1.nazori.model;

import java.io.Serializable;
import java.util.ArrayList;

public class NazoriStatusInfo implements Serializable {
	/** 品詞選択 1:字 2:音 */
	public final int searchCategory;
	/** 検索区分 1001:ひらがな・カタカナ 1002:漢字 */
	public final int searchType;
	public ArrayList<String> wordIdList = new ArrayList<>();
	public int position;
	public int fromActivity;
	public boolean isLong;

	public NazoriStatusInfo(int searchCategory, int searchType) {
		this.searchCategory = searchCategory;
		this.searchType = searchType;
	}

	/**
	 * Stores the given list itself, not a copy.
	 */
	public NazoriStatusInfo(int searchCategory, int searchType, ArrayList<String> wordIdList, int position, int fromActivity, boolean isLong) {
		this.searchCategory = searchCategory;
		this.searchType = searchType;
		this.wordIdList = wordIdList;
		this.position = position;
		this.fromActivity = fromActivity;
		this.isLong = isLong;
	}

	public boolean isSearchCategoryJi() {
		return searchCategory == 1;
	}

	public boolean isSearchCategorySound() {
		return searchCategory == 2;
	}

	public boolean isSearchTypeHirakata() {
		return searchType == 1001;
	}

	public boolean isSearchTypeKanji() {
		return searchType == 1002;
	}
}
