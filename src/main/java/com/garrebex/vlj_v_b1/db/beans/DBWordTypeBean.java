package com.garrebex.vlj_v_b1.db.beans;

/**
 * 単語タイプBean
 */
public class DBWordTypeBean {

    /**
     * The word type is an int whose codes are not defined in this bean; the default 0 cannot be
     * told apart from an explicit type 0.
     */
    public int    type;
    public String word;
    public String voiceFilename;
    /**
     * Only 0 and 1 are documented, but setIsLong stores any int without checking.
     */
    public int    isLong;  // 0... short word, 1... long

    /**
     * 単語タイプ区分を取得します
     * @return 単語タイプ区分
     */
    public int getType() {
        return type;
    }

    /**
     * 短文・長文区分を取得します<br>
     * <li>0... 短文、1... 長文
     * @return 短文・長文区分
     */
    public int getIsLong() {
        return isLong;
    }

    /**
     * 音声ファイル名を取得します
     * @return 音声ファイル名
     */
    public String getVoiceFilename() {
        return voiceFilename;
    }

    /**
     * 表示用文字列を取得します
     * @return 表示用文字列
     */
    public String getWord() {
        return word;
    }

    /**
     * 単語タイプ区分を設定します
     * @param value 単語タイプ区分
     */
    public void setType(int value) {
        this.type = value;
    }

    /**
     * 短文・長文区分を設定します<br>
     * <li>0... 短文、1... 長文
     * @param value 短文・長文区分
     */
    public void setIsLong(int value) {
        this.isLong = value;
    }

    /**
     * 音声ファイル名を設定します
     * @param value 音声ファイル名
     */
    public void setVoiceFilename(String value) {
        this.voiceFilename = value;
    }

    /**
     * 表示用文字列を設定します
     * @param value 表示用文字列
     */
    public void setWord(String value) {
        this.word = value;
    }
}
