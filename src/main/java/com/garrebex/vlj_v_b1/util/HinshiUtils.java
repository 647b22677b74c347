/*
 * Builds part-of-speech (品詞) records for display. The list comes from the memorization database,
 * and each record gets a name and description through LocalizationManager in the language saved
 * under select_lang, falling back to the Japanese language's code. getHinshi searches that list by
 * id and falls back to a blank default record for id 0 or for an id that is not found. Each
 * getHinshi call with a nonzero id reloads and relocalizes the whole list.
 */
package com.garrebex.vlj_v_b1.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.lang.loader.LangConfCache;

import com.garrebex.vlj_v_b1.bean.Hinshi;
import com.garrebex.vlj_v_b1.common.BaseActivity;
import com.garrebex.vlj_v_b1.db.DBAdapterMemorization;

import java.util.ArrayList;
import java.util.List;

public class HinshiUtils {

    /**
     * 指定したIDの品詞データを返却する.<br>
     * IDが0、または該当する品詞データがない場合はデフォルトの品詞データを返却する.<br>
     *
     * @param activity アクティビティ
     * @param id       品詞ID
     * @return 品詞データ
     */
    public static Hinshi getHinshi(BaseActivity activity, int id) {
        // Id 0 is answered without touching the database.
        if (id == 0) {
            return getDefaultHinshi(activity);
        }

        // The full list is fetched and scanned linearly, and the first record with a matching id
        // wins.
        List<Hinshi> list = getHinshiList(activity);
        for (Hinshi data : list) {
            if (data.id == id) {
                return data;
            }
        }

        // 該当する品詞がない場合はデフォルトを返却する.
        return getDefaultHinshi(activity);
    }

    /**
     * デフォルトの品詞データを返却する.<br>
     * 名前、解説文はね、次のように設定する.<br>
     * - 名前<br>
     * 　→　空文字<br>
     * - 解説文<br>
     * 　→　空文字<br>
     * - リソース<br>
     * 　→　なし<br>
     *
     * @param activity アクティビティ
     * @return デフォルトの品詞データ
     */
    public static Hinshi getDefaultHinshi(BaseActivity activity) {
        //SharedPreferences
        SharedPreferences pref = activity.getSharedPreferences("wordbook", Context.MODE_PRIVATE);
        //現在選択しているUIの言語を取得
        String selectLang = pref.getString("select_lang", LangConfCache.getJapaneseLang().getLanguage());
        // ローカライゼーションマネージャ取得.
        LocalizationManager manager = LocalizationManager.getInstance(activity);

        // The default record carries id 0, so passing its id back to getHinshi returns a default
        // again.
        Hinshi hinshi = new Hinshi();
        hinshi.id = 0;
        hinshi.name = "";
        hinshi.resourceId = 0;
        hinshi.description = "";
        return hinshi;
    }

    /**
     * DBに登録された全品詞データのリストを返却する.<br>
     * 名前と解説文は選択中の言語でローカライズして設定する.<br>
     *
     * @param activity アクティビティ
     * @return 品詞データリスト
     */
    public static ArrayList<Hinshi> getHinshiList(BaseActivity activity) {
        // Preference.
        SharedPreferences pref = activity.getSharedPreferences("wordbook", Context.MODE_PRIVATE);
        // Falls back to the Japanese language code when no UI language has been saved yet.
        String selectedLang = pref.getString("select_lang", LangConfCache.getJapaneseLang().getLanguage());
        // DBアダプタ・ローカライゼーションマネージャ取得.
        LocalizationManager manager = LocalizationManager.getInstance(activity);
        // This adapter is opened only around the query and is closed again before the localization
        // lookups below run.
        DBAdapterMemorization adapter = new DBAdapterMemorization(activity);
        ArrayList<Hinshi> list = new ArrayList<>();

        // オープンする.
        adapter.openM();
        // 品詞データ取得.
        ArrayList<Hinshi> tempList = adapter.getHinshi(activity, null, null, null);
        // クローズする.
        adapter.closeM();

        // 品詞ID-1の順に並んだ品詞名.
        String[] internalHinshiNames = new String[]{
                manager.getLocalizedMessageResource("159", selectedLang),
                manager.getLocalizedMessageResource("160", selectedLang),
                manager.getLocalizedMessageResource("161", selectedLang),
                manager.getLocalizedMessageResource("162", selectedLang),
                manager.getLocalizedMessageResource("163", selectedLang),
                manager.getLocalizedMessageResource("164", selectedLang),
                manager.getLocalizedMessageResource("165", selectedLang),
                manager.getLocalizedMessageResource("166", selectedLang),
                manager.getLocalizedMessageResource("167", selectedLang),
                manager.getLocalizedMessageResource("168", selectedLang),
                manager.getLocalizedMessageResource("169", selectedLang),
                manager.getLocalizedMessageResource("170", selectedLang),
                manager.getLocalizedMessageResource("171", selectedLang),
                manager.getLocalizedMessageResource("172", selectedLang),
                manager.getLocalizedMessageResource("173", selectedLang),
                manager.getLocalizedMessageResource("186", selectedLang),
                manager.getLocalizedMessageResource("187", selectedLang),
                manager.getLocalizedMessageResource("188", selectedLang),
        };

        // Names are indexed by id minus 1, so database ids must lie in 1 to 18. For example, id 16
        // reads index 15, the message for key 186, while id 0 or id 19 would throw
        // ArrayIndexOutOfBoundsException.
        for (Hinshi data : tempList) {
            data.name = internalHinshiNames[data.id - 1];

            // Set the description.
            String description;
            // Only ids 9 to 15 get a description, with pairs sharing one key: 9 and 10 read key
            // 146, 11 and 12 read key 147, 13 and 14 read key 148, and 15 alone reads key 149.
            // Every other id gets an empty string.
            switch (data.id) {
                case 9:
                case 10:
                    description = manager.getLocalizedMessageResource("146", selectedLang);
                    break;
                case 11:
                case 12:
                    description = manager.getLocalizedMessageResource("147", selectedLang);
                    break;
                case 13:
                case 14:
                    description = manager.getLocalizedMessageResource("148", selectedLang);
                    break;
                case 15:
                    description = manager.getLocalizedMessageResource("149", selectedLang);
                    break;
                default:
                    description = "";
                    break;
            }
            data.description = description;
        }
        // The records are localized in place and copied into a fresh list, so the caller receives
        // a new ArrayList holding the same objects.
        list.addAll(tempList);
        return list;
    }
}
