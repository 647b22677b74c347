/*
 * Serves localized message and word strings and keeps one shared instance in a static field.
 * Strings come either straight from DBAdapter on each call or from two in-memory caches: messages
 * keyed by string id and words keyed by long id. changeLang rebuilds these caches only while
 * mIsBuildCache is true. getInstance sets that flag: the plain overload turns it off on an
 * existing instance, and the two-argument overload sets it to the value given. Cache reads return
 * NO_VALUE for a missing key.
 */
package com.garrebex.vlj_v_b1.util;

import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LongSparseArray;

import android.content.Context;
import android.content.SharedPreferences;

import app.base.BaseActivity2;

import com.garrebex.vlj_v_b1.db.DBAdapter;
import com.garrebex.vlj_v_b1.db.DBAdapterMemorization;

import java.util.HashMap;
import java.util.Map;

public class LocalizationManager extends BaseActivity2 {

    /**
     * リソースidに対応する値が見つからない場合に返却する文字列
     */
    public static final String NO_VALUE = "";
    /**
     * Created by the first getInstance call with that call's context and reused afterwards, so
     * contexts passed in later calls are ignored.
     */
    public static LocalizationManager sInstance;
    /**
     * DBアダプター
     */
    public DBAdapter mAdapter;

    /**
     * 暗記カードアダプタークラス
     */
    public DBAdapterMemorization mMemoAdapter;

    /**
     * キャッシュに読み込むか否かの状態保持
     */
    public boolean mIsBuildCache = false;

    /**
     * SharedPreferenceオブジェクト
     */
    public SharedPreferences mPref;

    /**
     * 文言キャッシュ(スレッド保護なし)
     */
    public Map<String, String> mCache;

    /**
     * 単語用キャッシュ
     */
    public LongSparseArray<String> mWordCache;

    /**
     * コンストラクタ
     *
     * @param context アクティビティコンテキスト
     */
    public LocalizationManager(FragmentActivity context) {
        mAdapter = new DBAdapter(context);
        mMemoAdapter = new DBAdapterMemorization(context);
        mPref = context.getSharedPreferences("wordbook", Context.MODE_PRIVATE);

        mCache = new HashMap<String, String>();

        mWordCache = new LongSparseArray<String>();
        // May be null when no language has been saved, since no default is given here.
        String lang = mPref.getString("select_lang", null);

        if (mIsBuildCache) {
            buildCache(lang);

            buildWordCache(lang);
        }

    }

    /**
     * キャッシュ読み込み状態を指定するコンストラクタ
     *
     * @param context       アクティビティコンテキスト
     * @param isBuildsCache キャッシュに読み込む場合はね、true;
     *                      キャッシュに読み込まない場合はね、false;
     */
    public LocalizationManager(FragmentActivity context, boolean isBuildsCache) {
        // The flag is set only after the one-argument constructor has run.
        this(context);
        setBuildCache(isBuildsCache);
    }

    /**
     * ローカライゼーションマネージャ取得.
     *
     * @param context アクティビティコンテキスト
     * @return ローカライゼーションマネージャ
     */
    public static LocalizationManager getInstance(FragmentActivity context) {
        if (sInstance == null) {
            sInstance = new LocalizationManager(context);
        } else {
            // Reusing the instance through this overload switches caching off. A later changeLang
            // then leaves the caches as they are until the two-argument overload sets the flag
            // back to true.
            sInstance.setBuildCache(false);    // キャッシュには読み込まないに保持.
        }
        return sInstance;
    }

    /**
     * ローカライゼーションマネージャ取得.
     *
     * @param context       アクティビティコンテキスト
     * @param isBuildsCache 文言キャッシュの読み込み状態
     *                      true　キャッシュ読み込みする
     *                      false　キャッシュ読み込みしない
     * @return ローカライゼーションマネージャ
     */
    public static LocalizationManager getInstance(FragmentActivity context, boolean isBuildsCache) {
        if (sInstance == null) {
            sInstance = new LocalizationManager(context, isBuildsCache);
        } else {
            sInstance.setBuildCache(isBuildsCache);    // キャッシュ読み込み状態を保持.
        }
        return sInstance;
    }

    /**
     * 選択言語に対応するローカライズ文言を格納したキャッシュを構築する.<br>
     *
     * @param lang　選択中言語
     */
    private void buildCache(String lang) {
        // 変数初期化
        mCache.clear();

        Map<String, String> tempCache = mAdapter.getLocalizedMessageStringCache(lang);
        // The map is cleared first so that keys missing in the new language do not keep the old
        // language's text.
        mCache.putAll(tempCache);
    }

    /**
     * 選択言語に対応するローカライズ単語を格納したキャッシュを構築する.<br>
     *
     * @param lang　選択中言語
     */
    private void buildWordCache(String lang) {
        // 変数初期化
        mWordCache.clear();

        LongSparseArray<String> tempCache = mAdapter.getLocalizedWordCache(lang);
        // The field is replaced by a clone of the adapter's array rather than filled in place.
        mWordCache = tempCache.clone();
    }

    /**
     * キャッシュを構築するか否か指定する. cacheを構築する: true <br>
     * cacheを構築しない: false <br>
     *
     * @param isBuildCache Cacheを構築するか否かを保持.
     */
    private void setBuildCache(boolean isBuildCache) {
        this.mIsBuildCache = isBuildCache;
    }

    /**
     * 言語が変更された場合に、キャッシュ読み込み状態であれば<br>
     * 選択言語に対応するローカライズ文言・単語をキャッシュする.<br>
     *
     * @param lang 選択言語
     */
    @Override
    public void changeLang(String lang) {
        // With caching off, a language change leaves both caches holding strings from the previous
        // build.
        if (mIsBuildCache) {
            buildCache(lang);
            buildWordCache(lang);
        }
    }

    /**
     * 文言キャッシュからローカライズ文字列を返却する.<br>
     *
     * @param id リソースid変数
     * @return ローカライズされた文字列(キャッシュにない場合は空文字)
     */
    @Override
    public String getLocalizedMessageResource(String id) {
        // Checks containsKey before get so that an absent id gives NO_VALUE, the empty string,
        // rather than null.
        return !mCache.containsKey(id) ? NO_VALUE : mCache.get(id);
    }

    /**
     * localized message resourceを返却する. 入力した選択言語によってローカライズ文字列を切り替える.<br>
     *
     * @param id   リソースid変数
     * @param lang 言語表現
     * @return ローカライズされた文字列
     */
    @Override
    public String getLocalizedMessageResource(String id, String lang) {
        // Bypasses the caches and queries the database on each call, whatever mIsBuildCache holds.
        return mAdapter.getLocalizedMessageString(id, lang);
    }

    @Override
    public void close() {
    }

    /**
     * 指定した語id、言語で取得するそのローカライズ文字列を返却する.<br>
     *
     * @param wordId 語id
     * @param lang  選択中言語
     * @return ローカライズされた文字列
     */
    public String getLocalizedWord(int wordId, String lang) {

        String localizedWord = mAdapter.getLocalizedWord(wordId, lang);

        return localizedWord;
    }

    /**
     * 指定したwordIdのローカライズ文字列を単語キャッシュから返却する.<br>
     *
     * @param wordId 語id
     * @return ローカライズされた文字列(キャッシュにない場合は空文字)
     */
    public String getLocalizedWord(int wordId) {
        LongSparseArray<String> wordCache = this.mWordCache;
        // The int id is widened to long to key the LongSparseArray, and indexOfKey is negative
        // when the key is absent.
        long key = wordId;
        // キーがキャッシュに存在しない場合は空文字を返却する
        return wordCache.indexOfKey(key) < 0 ? NO_VALUE : this.mWordCache.get(key);
    }

}
