package com.garrebex.vlj_v_b1.db.beans;

/**
 * クラスBean
 */
public class DBClassBean {

    /**
     * Fields are public, so callers can bypass these accessors, and a check added to a setter
     * would not cover direct writes.
     */
    public int    id;
    public int    count;
    public String lessonName;
    public String genreName;
    /**
     * Level ID is a String, unlike the int IDs, so compare it with equals, not ==.
     */
    public String levelId;

    /**
     * 単語数の取得
     * @return 単語数
     */
    public int getCount() {
        return count;
    }

    /**
     * ジャンル名の取得
     * @return ジャンル名
     */
    public String getGenreName() {
        return genreName;
    }

    /**
     * ID番号の取得
     * @return ID番号
     */
    public int getId() {
        return id;
    }

    /**
     * レッスン名の取得
     * @return レッスン名
     */
    public String getLessonName() {
        return lessonName;
    }

    /**
     * レベルIDの取得
     * @return レベルID
     */
    public String getLevelId() {
        return levelId;
    }

    /**
     * 単語数の設定
     * @param value 単語数
     */
    public void setCount(int value) {
        this.count = value;
    }

    /**
     * ジャンル名の設定
     * @param value ジャンル名
     */
    public void setGenreName(String value) {
        this.genreName = value;
    }

    /**
     * ID番号の設定
     * @param value ID番号
     */
    public void setId(int value) {
        this.id = value;
    }

    /**
     * レッスン名の設定
     * @param value レッスン名
     */
    public void setLessonName(String value) {
        this.lessonName = value;
    }

    /**
     * レベルIDの設定
     * @param value レベルID
     */
    public void setLevelId(String value) {
        this.levelId = value;
    }
}
