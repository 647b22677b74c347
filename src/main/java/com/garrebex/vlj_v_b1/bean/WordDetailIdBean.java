/*
 * Pairs a word id for card detail with an int marking the calling screen.
 */
package com.garrebex.vlj_v_b1.bean;

public class WordDetailIdBean {
	//-----カード詳細を出す単語ID-----
	public int id;
	
	//-----遷移元の判別-----
	public int registerFrom;
}
