/*
 * Holds one word record as exchanged with the server. It has a numeric id; lesson, card and
 * situation ids kept as Strings; the kanji, yomigana, bokokugo and memo texts; and an int delete
 * marker. AuthResultBean and ServerLoginBean both carry lists of it, so the same type serves the
 * reply and the request, and every field is public with a getter and setter.
 */
package com.garrebex.vlj_common.connection.bean;

public class MyWordList {
    /**
     * my_word_id is an int while the lesson, card and situation ids are Strings, so each id has to
     * be compared using its own type.
     */
    public int my_word_id;
    public String my_word_lesson_id;
    public String my_word_card_id;
    public String my_word_situation_id;
    public String my_word_kanji;
    public String my_word_yomigana;
    public String my_word_bokokugo;
    public String my_word_memo;
    /**
     * Like every int field here, my_word_delete reads 0 when it is never set, and the String
     * fields read null.
     */
    public int my_word_delete;

    public String getMy_word_bokokugo() {
        return my_word_bokokugo;
    }

    public String getMy_word_card_id() {
        return my_word_card_id;
    }

    public int getMy_word_delete() {
        return my_word_delete;
    }

    public int getMy_word_id() {
        return my_word_id;
    }

    public String getMy_word_kanji() {
        return my_word_kanji;
    }

    public String getMy_word_lesson_id() {
        return my_word_lesson_id;
    }

    public String getMy_word_memo() {
        return my_word_memo;
    }

    public String getMy_word_situation_id() {
        return my_word_situation_id;
    }

    public String getMy_word_yomigana() {
        return my_word_yomigana;
    }

    public void setMy_word_bokokugo(String my_word_bokokugo) {
        this.my_word_bokokugo = my_word_bokokugo;
    }

    public void setMy_word_card_id(String my_word_card_id) {
        this.my_word_card_id = my_word_card_id;
    }

    public void setMy_word_delete(int my_word_delete) {
        this.my_word_delete = my_word_delete;
    }

    public void setMy_word_id(int my_word_id) {
        this.my_word_id = my_word_id;
    }

    public void setMy_word_kanji(String my_word_kanji) {
        this.my_word_kanji = my_word_kanji;
    }

    public void setMy_word_lesson_id(String my_word_lesson_id) {
        this.my_word_lesson_id = my_word_lesson_id;
    }

    public void setMy_word_memo(String my_word_memo) {
        this.my_word_memo = my_word_memo;
    }

    public void setMy_word_situation_id(String my_word_situation_id) {
        this.my_word_situation_id = my_word_situation_id;
    }

    public void setMy_word_yomigana(String my_word_yomigana) {
        this.my_word_yomigana = my_word_yomigana;
    }
}
