/*
 * Abstract base for top screens that extends AuthActivity and repeats the wordbook preference,
 * header and navigation helpers of BaseActivity. onCreate also fetches the LocalizationManager and
 * moves a boolean language flag into the selected-language keys. It reports "vlj_v_b1" through
 * getAppName, shows the top content when login is cancelled, and loads language settings from the
 * database when none are cached before returning localized strings.
 */
package com.garrebex.vlj_v_b1.common;

import android.support.v4.util.SimpleArrayMap;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.garrebex.vlj_common.bean.LangConfBean;
import com.garrebex.vlj_v_b1.AuthActivity;
import com.garrebex.vlj_v_b1.CardActivity;
import com.garrebex.vlj_v_b1.MyWordEditActivity;
import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.db.DataBaseHelperMemorization;
import com.garrebex.vlj_v_b1.util.LocalizationManager;
import app.lang.loader.LangConfCache;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * 認証付きTOP画面用の基底Activityクラス
 * 
 */
public abstract class BaseTopActivity extends AuthActivity {
	public static final String PREF_KEY = "wordbook"; // クラスSP名
	public static final String KEY_LOGIN = "login"; // SPのキー(ログイン)
	public static final String KEY_ID = "id"; // SPのキー(単語帳認証 ID)
	public static final String KEY_LANGUAGE = "language"; // SPのキー(言語選択 false=日本語orその他 true=英語)
	public static final String KEY_DB = "DB"; // SPのキー(DBの状態)
	public static final String KEY_DB_VERSION = "DBVersion"; // SPのキー(DBのバージョン)
	public static final String KEY_KANJI = "kanji"; // SPのキー(漢字)
	public static final String KEY_HIRAGANA = "hiragana"; // SPのキー(ひらがな)
	public static final String KEY_SELECT_LANG        = "select_lang"; //SPのキー (言語選択)
	public static final String KEY_SELECT_LANG_DISP   = "select_lang_disp"; //SPのキー (言語表示名)
		public static final String BUSSINESS_VER_PACKAGE = "jp.ac.sng.grammarbussiness";
	public static final String KEY_ENGLISH            = "english"; // SPのキー(英語)

	@Override
	public String getAppName() {
		return "vlj_v_b1";
	}

	/** SharedPreference オブジェクト */
	public SharedPreferences pref;

	/**
	 * True only when the running package name equals BUSSINESS_VER_PACKAGE.
	 */
	public boolean isBussinessVersion() {
		return (this.getPackageName().equals(BUSSINESS_VER_PACKAGE));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fetched once on create; the localization helpers below fetch it again and close it after
		// each use.
		mLocalizationManager = LocalizationManager.getInstance(this);

		// 端末の物理ボタンで音量変更が可能かどうか
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// 旧形式の言語設定を選択言語へ移行する
		pref = getSharedPreferences(PREF_KEY, MODE_PRIVATE);
		// Runs only while the boolean flag exists; it is removed below in both branches, so later
		// launches skip this block.
		if (pref.contains(KEY_LANGUAGE)) {
		    // false=日本語 true=英語
		    SharedPreferences.Editor editor = pref.edit();
		    // true means English, written as both code and display name; false writes nothing and
		    // leaves the Japanese default in place.
		    boolean isEn = getSPKeyValueBoolean(BaseTopActivity.KEY_LANGUAGE);
		    if( isEn == true ){
			LangConfBean bean = LangConfCache.getEnglishLang();
			String disp = bean.getDisplayName();
			editor.putString(KEY_SELECT_LANG, bean.getLanguage());
			editor.putString(KEY_SELECT_LANG_DISP, disp);
			editor.commit();
		    }
		    editor.remove(KEY_LANGUAGE);
		    editor.commit();
		}
	}

	/**
	 * 共有プリファレンス 文字列 読み取り
	 * @param key KEY
	 * @return 値
	 */
	public String getSPKeyValueString(String key){
		String sDef = null;
		// Only the selected-language key gets a non-null default; other missing keys come back
		// null.
		if( TextUtils.equals(key, KEY_SELECT_LANG) == true ){
			LangConfBean bean = LangConfCache.getJapaneseLang();
			if( bean != null ){
				sDef = bean.getLanguage();
			} else {
				// Without a cached Japanese entry this call falls back to "ja" and fills the cache
				// from the database for later calls; an IOException is only printed.
				sDef = "ja";

				// 言語設定が未読み込みのためDBから読み込む
				DataBaseHelperMemorization dbHelper = new DataBaseHelperMemorization(getApplicationContext());
				try {
					SQLiteDatabase db = dbHelper.openM();
					LangConfCache.loadLangs(db);
					if( db != null ){
						db.close();
					}
					dbHelper.closeM();
				}catch(IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
	    // The preference file is reopened on each call and kept in the pref field.
	    pref = getSharedPreferences(PREF_KEY, MODE_PRIVATE);
	    String sVal = pref.getString(key, sDef);
	    return sVal;
	}

	/**
	 * 共有プリファレンス 文字列 設定
	 * @param key KEY
	 * @param val 値
	 */
	public void setSPKeyValueString(String key, String val){
	    pref = getSharedPreferences(PREF_KEY, MODE_PRIVATE);
	    SharedPreferences.Editor editor = pref.edit();
	    editor.putString(key, val);
	    editor.commit();

	    // Committing the selected language also switches the LocalizationManager to that code.
	    if( TextUtils.equals(key, KEY_SELECT_LANG) == true ){
		refreshLocalizationData(val);
	    }
	}

	/**
	 * 共有プリファレンス boolean読み取り
	 * @param key KEY
	 * @return 値
	 */
	public boolean getSPKeyValueBoolean(String key){
	    pref = getSharedPreferences(PREF_KEY, MODE_PRIVATE);
	    // A missing key reads as false.
	    boolean bVal = pref.getBoolean(key, false);
	    return bVal;
	}

	/**
	 * 共有プリファレンス boolean設定
	 * @param key KEY
	 * @param bVal 値
	 */
	public void setSPKeyValue(String key, boolean bVal){
	    pref = getSharedPreferences(PREF_KEY, MODE_PRIVATE);
	    SharedPreferences.Editor editor = pref.edit();
	    editor.putBoolean(key, bVal);
	    editor.commit();
	}

	/**
	 * 共有プリファレンス int読み取り
	 * @param key KEY
	 * @return 値
	 */
	public int getSPKeyValueInt(String key){
	    pref = getSharedPreferences(PREF_KEY, MODE_PRIVATE);
	    // A missing key reads as 0.
	    int bVal = pref.getInt(key, 0);
	    return bVal;
	}

	/**
	 * 共有プリファレンス int設定
	 * @param key KEY
	 * @param nVal 値
	 */
	public void setSPKeyValueInt(String key, int nVal){
	    pref = getSharedPreferences(PREF_KEY, MODE_PRIVATE);
	    SharedPreferences.Editor editor = pref.edit();
	    editor.putInt(key, nVal);
	    editor.commit();
	}

	/**
	 * ヘッダー画面表示
	 *
	 * @param layoutId      レイアウトID
	 * @param userImg       次へボタン表出判定
	 * @param backImg       戻るボタン表出判定
	 * @param useImgId      未使用
	 * @param nextImg       未使用
	 * @param updateImg     未使用
	 * @param titleStringId 未使用
	 */
	public void setHeader(int layoutId, boolean userImg, boolean backImg, boolean useImgId, boolean nextImg, boolean updateImg, int titleStringId) {
		// The current layout must contain both button ids; INVISIBLE hides a button but keeps its
		// place in the header.
		ImageView headerImgUser = (ImageView) findViewById(R.id.headerImgNext); // 次へボタン
		ImageView headerImgBack = (ImageView) findViewById(R.id.headerImgBack); // 戻るボタン

		headerImgUser.setVisibility(userImg ? View.VISIBLE : View.INVISIBLE);
		headerImgBack.setVisibility(backImg ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * TOP画面へ遷移
	 *
	 * @param v the v
	 */
	public void onClickNextBtn(View v) {
		Intent intent = new Intent(getApplicationContext(), CardActivity.class);
		// An existing CardActivity in the task has the activities above it finished.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		// Custom up animations replace the default transition and must follow startActivity.
		overridePendingTransition(R.anim.activity_up_enter, R.anim.activity_up_exit);
	}

	/**
	 * ログインキャンセル
	 *
	 */
	@Override
	public void loginCancel() {
		// 画面表示
		topImgDummy = (ImageView) findViewById(R.id.topImgDummy);
		// GONE removes the placeholder image and its space before the top content is shown.
		topImgDummy.setVisibility(View.GONE);
		showTop();
	}

	/**
	 * 画面遷移 前画面へ遷移
	 *
	 * @param v the v
	 */
	public void onClickBackBtn(View v) {
		finish();
	}

	// 何もしない
	public void onClickReturnBtn(View v) {
	}

	/*単語編集画面ActivityMyWordEditActivity*/
	public void onClickUpdatekBtn(View v) {
		Intent intent = new Intent(getApplicationContext(),	MyWordEditActivity.class);
		// Same CLEAR_TOP behavior for an existing MyWordEditActivity.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}


	//--------------------------------------------------
	// 以下、多言語対応のメソッド
	//--------------------------------------------------

	/**
	 * 言語設定が未読み込みならDBから読み込み、
	 * SharedPreferenceの選択言語をもとにDBからi18nキーに対応した表示文字列を返す
	 *
	 * @param msg_code
	 *            表示文字列へ置換したいメッセージコード
	 * @return DBから取得した表示文字列
	 */
	@Override
	public String getLocalizedResourceString(String msg_code) {
		mLocalizationManager = LocalizationManager.getInstance(this);

		// Map of loaded language settings; null or size 0 means nothing has been loaded yet.
		SimpleArrayMap cache = LangConfCache.cache;

		// Language settings are loaded from the database when LangConfCache.cache is null or
		// empty.
		boolean isLoadedLangs = (cache != null && cache.size() != 0) ? true : false;

		if( isLoadedLangs == false ){
			// Loading here, before the preference read below, lets getSPKeyValueString find a
			// cached Japanese default; an IOException only prints and leaves the cache unchanged.
			DataBaseHelperMemorization dbHelper = new DataBaseHelperMemorization(getApplicationContext());
			SQLiteDatabase db = null;
			try {
				db = dbHelper.openM();
				LangConfCache.loadLangs(db );
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}finally{
				// db stays null when opening threw, hence the check.
				if( db != null ){
					db.close();
				}
			}
		}

		String language = this.getSPKeyValueString(BaseTopActivity.KEY_SELECT_LANG);

		// The manager is closed right after the lookup, so each call gets and closes it again.
		String localized_msg = mLocalizationManager.getLocalizedMessageResource(msg_code, language);
		mLocalizationManager.close();

		try{
			// Turns each literal backslash-n pair in the stored text into a real line break.
			byte[] tmpBuf = "\\\\n".getBytes("ISO-8859-1");
			String target = new String(tmpBuf, "UTF-8");
			String replace = "\n";
			localized_msg = localized_msg.replaceAll(target, replace);
		} catch (UnsupportedEncodingException e) {
			// 変換できない場合はそのまま返す
		}

		return localized_msg;
	}

	/**
	 * 選択言語が日本語か判定
	 *
	 * @return true=日本語 false=日本語以外
	 */
	@Override
	public final boolean isSelectedJapanese() {
		boolean isSelectJP = false;
		// With nothing stored, this compares the default code from getSPKeyValueString, so an
		// unset preference counts as Japanese when that code is "ja".
		String selectedLang = this.getSPKeyValueString(KEY_SELECT_LANG);
		if( TextUtils.equals(selectedLang, "ja") == true ){
			isSelectJP = true;
		}
		return isSelectJP;
	}

    /**
     * Reached only from setSPKeyValueString after the selected language has been committed.
     */
    private final void refreshLocalizationData(String languageCode) {
	    mLocalizationManager = LocalizationManager.getInstance(this);
	    mLocalizationManager.changeLang(languageCode);
	    mLocalizationManager.close();
    }
}
