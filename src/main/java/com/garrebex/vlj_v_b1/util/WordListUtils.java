/*
 * Formats a word's kana, kanji and English fields into one display title. showWord picks a layout
 * by card id. Each layout sends user-registered words, those with a nonzero registerFrom, to
 * getMyWord, while built-in words get a layout without the English text.
 */
package com.garrebex.vlj_v_b1.util;

import android.text.TextUtils;

import com.garrebex.vlj_v_b1.db.beans.DBWordSearchBean;

public class WordListUtils {
    /**
     * ひらがな(漢字)/英語 のフォーマット<br>
     * で表示したview用のタイトルを返す.<br>
     *
     * @param subHiragana 短いひらがな
     * @param subEnglish  短い英語
     * @param subKanji    短い漢字
     * @return view用のタイトル
     */
    public static String getMyWord(String subHiragana, String subEnglish, String subKanji) {
        // Yields hiragana(kanji)/English with empty parts left out. For example, "たべる", "eat",
        // "食べる" gives "たべる(食べる)/eat", and "", "eat", "" gives just "eat".
        StringBuilder str = new StringBuilder();
        if (!TextUtils.isEmpty(subHiragana)) {
            str.append(subHiragana);
        }

        if (!TextUtils.isEmpty(subKanji)) {
            str.append("(");
            str.append(subKanji);
            str.append(")");
        }

        if (!TextUtils.isEmpty(subEnglish)) {
            // The slash is written only when something comes before the English part, so the title
            // never starts with it.
            if (str.length() != 0) {
                str.append("/");
            }
            str.append(subEnglish);
        }
        return str.toString();
    }

    /**
     * パターンに従って引数の単語を返す
     *
     * @param wordSearch DBWordSearchBean
     */
    public static String showWord(DBWordSearchBean wordSearch) {
        String result = "";
        int cardId = wordSearch.getCardID();

        // Card ids 2 and 3 use the long-hiragana layout, and any other id, including unknown ones,
        // uses the short layout.
        switch (cardId) {
            case 2:
            case 3:
                result = showWordDoushiKeiyoushi(wordSearch);
                break;

            default:
                result = showWordOther(wordSearch);
                break;
        }
        return result;
    }

    public static String showWordDoushiKeiyoushi(DBWordSearchBean wordSearch) {
        String subKanji = wordSearch.getShortKanji();
        String subHiragana = wordSearch.getShortHiragana();
        StringBuilder word = new StringBuilder();

        // For built-in words the title is longHiragana/shortHiragana(kanji). For example, long
        // "たべます", short "たべる" and kanji "食べる" give "たべます/たべる(食べる)".
        if (wordSearch.getRegisterFrom() != 0) {
            //カスタマイズ単語の場合
            return WordListUtils.getMyWord(subHiragana, wordSearch.getEnglish(), subKanji);
        } else {
            //デフォルトの単語の場合
            String subLongHiragana = wordSearch.getLongHiragana();
            if (!TextUtils.isEmpty(subLongHiragana)) {
                word.append(subLongHiragana);
            }

            if (!TextUtils.isEmpty(subHiragana)) {
                if (word.length() != 0) {
                    word.append("/");
                }
                word.append(subHiragana);
            }

            if (!TextUtils.isEmpty(subKanji)) {
                word.append("(");
                word.append(subKanji);
                word.append(")");
            }

            return word.toString();
        }
    }

    public static String showWordOther(DBWordSearchBean wordSearch) {
        String subKanji = wordSearch.getShortKanji();
        String subHiragana = wordSearch.getShortHiragana();
        StringBuilder word;

        if (wordSearch.getRegisterFrom() != 0) {
            // カスタマイズ単語
            word = new StringBuilder(WordListUtils.getMyWord(subHiragana, wordSearch.getEnglish(), subKanji));
        } else {
            word = new StringBuilder();
            // With a kanji the title is hiragana(kanji). Without one it is the short katakana, or
            // the short hiragana when the katakana is empty.
            if (!TextUtils.isEmpty(subKanji)) { // 短い漢字が存在する場合
                if (!TextUtils.isEmpty(subHiragana)) {
                    word.append(subHiragana);
                }

                if (!TextUtils.isEmpty(subKanji)) {
                    word.append("(");
                    word.append(subKanji);
                    word.append(")");
                }
            } else {
                String subKatakana = wordSearch.getShortKatakana();
                if (TextUtils.isEmpty(subKatakana)) { // 短いカタカナが存在しない場合(ひらがな)
                    word.append(subHiragana);
                } else {
                    word.append(subKatakana);
                }
            }
        }
        return word.toString();
    }
}
