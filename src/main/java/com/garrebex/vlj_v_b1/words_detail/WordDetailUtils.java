/*
 * Keeps per-page display flags for the word detail pager and loads word lists and single words
 * from the memorization database. Four static SparseBooleanArrays, keyed by pager position, record
 * the long, hiragana, kanji and bokokugo flags. The isX getters return the stored flag or fall
 * back to a default, taken from the caller or from the "wordbook" preferences. clear() must run
 * before any getter or setter, because it creates the arrays. Each database method opens a fresh
 * adapter, stores it in the shared static field, queries it and closes it before returning.
 */
package com.garrebex.vlj_v_b1.words_detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseBooleanArray;

import app.lang.loader.LangConfCache;

import com.garrebex.vlj_v_b1.bean.WordDetailIdBean;
import com.garrebex.vlj_v_b1.common.BaseActivity;
import com.garrebex.vlj_v_b1.db.DBAdapterMemorization;
import com.garrebex.vlj_v_b1.db.beans.DBWordBean;

import java.util.ArrayList;

public class WordDetailUtils {
    /**
     * Flags are keyed by pager position, not by word id; all four stay null until clear() is first
     * called.
     */
    public static SparseBooleanArray isLongArray;
    public static SparseBooleanArray isHiraganaArray;
    public static SparseBooleanArray isKanjiArray;
    public static SparseBooleanArray isBokokugoArray;
    /**
     * Shared across calls; each lookup method overwrites it with a newly opened adapter and closes
     * that adapter before returning.
     */
    public static DBAdapterMemorization dbAdapterM;

    /**
     * 各単語ごとの表示状態を初期化する
     */
    public static void clear(){
        // Creating the arrays lazily here lets clear() act both as first initialization and as a
        // reset of every stored flag.
        if (isLongArray == null) {
            isLongArray = new SparseBooleanArray();
        }
        if (isHiraganaArray == null) {
            isHiraganaArray = new SparseBooleanArray();
        }
        if (isKanjiArray == null) {
            isKanjiArray = new SparseBooleanArray();
        }
        if (isBokokugoArray == null) {
            isBokokugoArray = new SparseBooleanArray();
        }
        isLongArray.clear();
        isHiraganaArray.clear();
        isKanjiArray.clear();
        isBokokugoArray.clear();
    }

    @SuppressLint("ApplySharedPref")
    public static void clearFlashCard(Activity activity) {
        // commit() writes synchronously, so a getter called right after finds the keys gone and
        // falls back to its default of true.
        SharedPreferences.Editor edit = activity.getSharedPreferences("wordbook", Context.MODE_PRIVATE).edit();
        edit.remove("hiragana");
        edit.remove("kanji");
        edit.remove("english");
        edit.commit();
    }

    /**
     * 単語詳細画面で左右スワイプするための単語リストを作成する
     * @param callerType
     * @param wkidlabl
     * @param lesson
     * @param hinshi
     * @param hinshiSub
     * @param keyword
     * @param wkname
     * @param isMyWord
     * @param order_asc
     * @return 単語詳細画面のViewPagerに渡す単語リスト
     */
    public static ArrayList<WordDetailIdBean> getList(
            BaseActivity activity, int callerType, String[] wkidlabl, String lesson, String hinshi,
            String hinshiSub, String keyword, String wkname, int isMyWord, String order_asc) {
        dbAdapterM = new DBAdapterMemorization(activity);
        dbAdapterM.openM();
        ArrayList<WordDetailIdBean> wordList = new ArrayList<>();
        // 1 queries by lesson, 2 by hinshi and hinshiSub, 4 by wkidlabl, 0 by keyword, and 3 by
        // wkname; any other callerType returns the empty list created above.
        switch (callerType) {
            case 1:
                wordList = dbAdapterM.wordListFromLessonForIds(lesson, isMyWord, order_asc);
                break;
            case 2:
                wordList = dbAdapterM.wordListFromHinshiForIds(hinshi, hinshiSub, isMyWord, order_asc);
                break;
            case 4:
                wordList = dbAdapterM.wordListFromKanjiForIds(wkidlabl);
                break;
            case 0:
                // The keyword search language comes from the "select_lang" preference, defaulting
                // to the language of LangConfCache's Japanese entry.
                String searchLang = activity.getSharedPreferences("wordbook", Context.MODE_PRIVATE).getString("select_lang", LangConfCache.getJapaneseLang().getLanguage());
                wordList = dbAdapterM.wordListFromKeywordForIds(keyword, isMyWord, searchLang);
                break;
            case 3:
                wordList = dbAdapterM.myWordListIds(wkname);
                break;
        }
        dbAdapterM.closeM();
        return wordList;
    }

    /**
     * 単語リストのIDリストから単語を取得
     * @param wordDetailIdBean
     */
    public static DBWordBean getWord(BaseActivity activity, WordDetailIdBean wordDetailIdBean) {
        dbAdapterM = new DBAdapterMemorization(activity);
        dbAdapterM.openM();
        DBWordBean word;
        // A registerFrom of 0 reads through getWord; every other value reads the same id through
        // getMyWord.
        switch (wordDetailIdBean.registerFrom) {
            case 0:
                word = dbAdapterM.getWord(wordDetailIdBean.id);
                break;
            default:
                word = dbAdapterM.getMyWord(wordDetailIdBean.id);
                break;
        }

        dbAdapterM.closeM();

        return word;
    }

    /**
     * 単語リストのIDリストから単語を取得
     * @param my_ID
     */
    public static DBWordBean getWordBean(BaseActivity activity, int my_ID) {
        dbAdapterM = new DBAdapterMemorization(activity);
        dbAdapterM.openM();
        DBWordBean word;

        // Unlike getWord, there is no registerFrom check here: the id always goes to myWord.
        word = dbAdapterM.myWord(my_ID);

        dbAdapterM.closeM();
        return word;
    }

    public static boolean isLong(int position, boolean word_long) {

        // With no flag stored for this position, the caller's word_long is returned. For example,
        // isLong(5, false) is false until setLong(5, true) is called.
        return isLongArray.get(position, word_long);
    }

    public static boolean isHiragana(BaseActivity activity, int position) {
        SharedPreferences sp = activity.getSharedPreferences("wordbook", Context.MODE_PRIVATE);

        // A missing "hiragana" preference means true. A per-page flag overrides the preference:
        // with the preference false, setHiragana(3, true) makes isHiragana(activity, 3) return
        // true.
        boolean word_hiragana = sp.getBoolean("hiragana", true);

        return isHiraganaArray.get(position, word_hiragana);
    }

    public static boolean isKanji(BaseActivity activity, int position) {
        SharedPreferences sp = activity.getSharedPreferences("wordbook", Context.MODE_PRIVATE);

        boolean word_kanji = sp.getBoolean("kanji", true);

        return isKanjiArray.get(position, word_kanji);
    }

    public static boolean isBokokugo(BaseActivity activity, int position) {
        SharedPreferences sp = activity.getSharedPreferences("wordbook", Context.MODE_PRIVATE);

        boolean word_english = sp.getBoolean("english", true);

        return isBokokugoArray.get(position, word_english);
    }

    public static void setLong(int position, boolean long_click) {
        // SparseBooleanArray.append replaces any existing value for the same key, so calling again
        // for a position updates its flag rather than duplicating it.
        isLongArray.append(position, long_click);
    }

    public static void setHiragana(int position, boolean hide_lesson) {
        isHiraganaArray.append(position, hide_lesson);
    }

    public static void setKanji(int position, boolean hide_kanji) {
        isKanjiArray.append(position, hide_kanji);
    }

    public static void setBokokugo(int position, boolean hide_english) {
        isBokokugoArray.append(position, hide_english);
    }
}
