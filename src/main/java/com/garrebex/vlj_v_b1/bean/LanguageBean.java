package com.garrebex.vlj_v_b1.bean;

public class LanguageBean {
	
	public String languageName; //i38n対応の場合は i38nキー 非対応の場合は 表示名
	
	public boolean isSelected; //表示対象か否か
	
	public String displayName; //i38n対応の場合は null 非対応の場合は言語名
	
	/**
	 * New entries start unselected; languageName and displayName stay null until set.
	 */
	public LanguageBean(){
		isSelected = false;
	}
}
