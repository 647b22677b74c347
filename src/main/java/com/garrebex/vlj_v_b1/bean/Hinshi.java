/*
 * Serializable data holder for one part-of-speech record: its id, display name, sort order,
 * description, icon image name and icon resource id.
 */
package com.garrebex.vlj_v_b1.bean;

import java.io.Serializable;

public class Hinshi implements Serializable {
	
	//--------品詞ID-----------
	public int id;
	
	//--------品詞名-----------
	public String name;
	
	//--------順番-----------
	public int sort;
	
	//--------品詞の説明-----------
	public String description;
	
	//--------品詞に関するアイコン画像名-----------
	public String filename_front;
	
	//--------品詞アイコンのリソースID----------
	public int resourceId;


}
