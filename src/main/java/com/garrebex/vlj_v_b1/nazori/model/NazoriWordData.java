/*
 * Immutable pair of parallel lists holding tracing word IDs and their group IDs.
 */
package com.garrebex.vlj_v_b1.nazori.model;

import java.util.ArrayList;

/**
 * なぞり書きのデータの取得の入れ物
 */
public class NazoriWordData {
	public final ArrayList<String> nazoriWordIdList;
	public final ArrayList<String> nazoriWordGroupIdList;
	public NazoriWordData(ArrayList<String> nazoriWordIdList, ArrayList<String> nazoriWordGroupIdList) {
		this.nazoriWordIdList = nazoriWordIdList;
		this.nazoriWordGroupIdList = nazoriWordGroupIdList;
	}
}
