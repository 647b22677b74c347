/*
 * Serializable data holder pairing a lesson id with its title.
 */
package com.garrebex.vlj_v_b1.bean;

import java.io.Serializable;

public class Lesson implements Serializable {

	//--------レッスンID----------
	public int id;

	//--------レッスンタイトル----------
	public String title;
}
