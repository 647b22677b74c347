package com.garrebex.vlj_v_b1.bean;

/**
 * 単語帳のカテゴリのデータを扱う
 *
 */
public class MyWordCategory {
	//-----カテゴリーID-----
	public int id;
	
	//-----カテゴリー名-----
	public String categoryName;
}
