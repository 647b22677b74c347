package com.garrebex.vlj_v_b1.popup.model.bean;

/**
 * ポップアップ２：一覧画面表示用のデータクラス
 */
public class Possible2Bean {
    /** :カード表示名　:文言(3つ写真) */
    public String cardLabel;
    /** 品詞コード　:表示順番判定用 */
    public int tekei;
    /** カードラベル　:文言(タイトル) */
    public String label;
    /** カードラベルのふりがな　:文言(ふりがな) */
    public String labelRuby;
    /** カードの画像（Resource ID） */
    public int cardResId=0;
    /** カードの画像（Resource ID）グレー */
    public int disableCardResId=0;
    /** 音声ファイル */
    public String soundName;
}
