package com.garrebex.vlj_v_b1.db.beans;

/**
 * 可能形Bean
 */
public class DBWordPotentialFormBean {

    /**
     * The 可能形 category is an int whose codes are not defined in this bean; 0 is both the default
     * and a possible value.
     */
    public int    potential;
    public String word;
    public String voiceFilename;
    /**
     * Only 0 and 1 are documented, but setIsLong stores any int unchanged, so readers should not
     * treat it as a boolean.
     */
    public int    isLong;  // 0... short word, 1... long

    /**
     * 可能形区分を取得します
     * @return 可能形区分
     */
    public int getPotential() {
        return potential;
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
     * 可能形区分を設定します
     * @param value 可能形区分
     */
    public void setPotential(int value) {
        this.potential = value;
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
