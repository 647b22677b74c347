/*
 * Holds shared constants: preference keys for the selected class, codes for where a word is
 * registered from, and the remembering-status filter values used by ClassActivity.
 */
package com.garrebex.vlj_v_b1;

import app.common.AppConstants;

// ------------------------------------------------
//    各画面上の状態変数を値との紐付けを行う定義クラス
// ------------------------------------------------
public class Const extends AppConstants {

	// ----------------------
	//    レッスン選択時の定数
	// ----------------------
	public static final String SP_KEY_SELECT_CLASS_CLASS_ID = "SELECT_CLASS_CLASS_ID";
	public static final String SP_KEY_SELECT_CLASS_NAME     = "SELECT_CLASS_NAME";

	// ----------------------
	//    単語登録時の定数
	// ----------------------
	public static final int REGISTER_FROM_WORD          = 0;
	public static final int REGISTER_FROM_MY_WORD       = 1;

	// ----------------------
	//    出題範囲選択時の定数
	// ----------------------
	public static final int DO_NOT_REMEMBER = 0;  // /暗記していない/
	public static final int REMEMBER = 1;  // /暗記済/
	public static final int REMEMBER_HALF = 2;  // 半分覚えた
	public static final int ALL = -1; // 全て

}
