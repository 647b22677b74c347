package com.garrebex.vlj_v_b1.popup;

/**
 * 可能：て形 / ない形 / 受身形 / 使役形・使役受身形 / たい・たくない
 */
public class Possible2Const {
	/** 可能(かのう) */
	public static final int KANOUKEI = 1;
	/** て形 */
	public static final int TEKEI = 2;
	/** ない形 */
	public static final int NAIDEKEI = 3;
	/** 受身形 */
	public static final int UKEMIKEI = 4;
	/** 使役形 */
	public static final int SHIEKIKEI = 5;
	/** 使役受身形 */
	public static final int SHIEKIUKEMIKEI = 6;
	/** たい */
	public static final int TAI = 7;
	/** たくない */
	public static final int TAKUNAI = 8;
}//Possible2Const
