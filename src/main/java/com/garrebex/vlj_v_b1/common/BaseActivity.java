/*
 * Base Activity that keeps shared state in the private "wordbook" SharedPreferences file and reads
 * localized text from the database. onCreate sends the hardware volume keys to music volume, keeps
 * the soft keyboard hidden and moves a boolean language flag, when present, into the
 * selected-language keys. The preference getters and setters reopen the file on every call and
 * commit writes at once; saving the selected language also switches the LocalizationManager. It
 * also offers header button visibility, navigation click handlers, a nazori level check and a
 * login id comparison.
 */
package com.garrebex.vlj_v_b1.common;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.garrebex.vlj_common.bean.LangConfBean;
import com.garrebex.vlj_v_b1.CardActivity;
import com.garrebex.vlj_v_b1.MyWordEditActivity;
import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.db.DataBaseHelperMemorization;
import com.garrebex.vlj_v_b1.login.LoginUtil;
import com.garrebex.vlj_v_b1.util.LocalizationManager;
import app.core.base.DoubleClickGuard;
import app.lang.loader.LangConfCache;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * ヘッダーと共有プリファレンス操作を持つ基底Activityクラス
 * 
 */
public class BaseActivity extends DoubleClickGuard {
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

	/* 多言語対応 */
	public LocalizationManager mLocalizationManager;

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

		// 端末の物理ボタンで音量変更が可能かどうか
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Keeps the keyboard hidden when the screen opens and leaves resize behavior to the
		// system.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// 旧形式の言語設定を選択言語へ移行する
		pref = getSharedPreferences(PREF_KEY, MODE_PRIVATE);
		// Runs only while the boolean language key is present.
		if (pref.contains(KEY_LANGUAGE)) {
		    // false=日本語 true=英語
		    SharedPreferences.Editor editor = pref.edit();
		    // A true flag means English and is written as both language code and display name; a
		    // false flag writes nothing, so the selected language falls back to the Japanese
		    // default in getSPKeyValueString.
		    boolean isEn = getSPKeyValueBoolean(BaseActivity.KEY_LANGUAGE);
		    if( isEn == true ){
			LangConfBean bean = LangConfCache.getEnglishLang();
			String englishDisplayName = bean.getDisplayName();
			editor.putString(KEY_SELECT_LANG, bean.getLanguage());
			editor.putString(KEY_SELECT_LANG_DISP, englishDisplayName);
			editor.commit();
		    }
		    // Removing the key in both branches makes this migration happen once; later onCreate
		    // calls skip the block.
		    editor.remove(KEY_LANGUAGE);
		    editor.commit();
		}

	}

	/**
	 * なぞりレベルが存在するか判定
	 *
	 * @return true=存在する false=存在しない
	 */
	public boolean hasNazori() {
		boolean hasNazori = false;
		// Any IOException while opening is printed and the method returns false.
		DataBaseHelperMemorization dbHelper = new DataBaseHelperMemorization(getApplicationContext());
		SQLiteDatabase db = null;
		try {
			db = dbHelper.openM();
			// Counts level rows whose level_id contains "nazori" anywhere; one or more matches
			// makes the result true.
			String countSql = "select count(level_id) as count from level where level_id like '%nazori%'";
			Cursor countCursor = db.rawQuery(countSql, null);
			int count = 0;
			if (countCursor.moveToNext()) {
				count = countCursor.getInt(countCursor.getColumnIndex("count"));
			}
			countCursor.close();

			if (count != 0) {
				hasNazori = true;
			}
		} catch (IOException exception) {
			exception.printStackTrace();
		} finally {
			// The finally block closes the database when it was opened and always closes the
			// helper, even when the query fails.
			if (db != null) {
				db.close();
			}
			dbHelper.closeM();
		}
		return hasNazori;
	}

	/**
	 * 選択言語が日本語か判定
	 *
	 * @return true=日本語 false=日本語以外
	 */
	public final boolean isSelectedJapanese() {
		// With nothing stored, the compared value is the default from getSPKeyValueString, so an
		// unset preference counts as Japanese when that default code is "ja".
		boolean isSelectJP = false;
		String selectedLang = this.getSPKeyValueString(KEY_SELECT_LANG);
		if( TextUtils.equals(selectedLang, "ja") == true ){
			isSelectJP = true;
		}
		return isSelectJP;
	}

	/**
	 * 共有プリファレンス 文字列 読み取り
	 * @param key KEY
	 * @return 値
	 */
	public String getSPKeyValueString(String key){
		// Every key except KEY_SELECT_LANG defaults to null when absent.
		String sDef = null;
		if( TextUtils.equals(key, KEY_SELECT_LANG) == true ){
			// For the selected language, the default is the language code of the cached Japanese
			// entry.
			LangConfBean bean = LangConfCache.getJapaneseLang();
			if( bean != null ){
				sDef = bean.getLanguage();
			} else {
				// When the cache has no Japanese entry, "ja" is used for this call and the cache
				// is filled from the database so later calls find it; a failed open only prints
				// the stack trace.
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
	    // Reopens the preference file on each call and stores it in the shared pref field.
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
	    // commit blocks until the value is written, so a read made right after sees it.
	    editor.commit();

	    // Saving the selected language also switches the LocalizationManager to the new code.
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
		// Both views must exist in the layout already set on this Activity; only userImg and
		// backImg are used, and INVISIBLE keeps the buttons' space in the header.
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
		// If a CardActivity is already in the task, the activities above it are finished.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		// Replaces the default transition with the up-enter and up-exit animations; it has to come
		// right after startActivity.
		overridePendingTransition(R.anim.activity_up_enter, R.anim.activity_up_exit);
	}

	/**
	 * 画面遷移 前画面へ遷移
	 *
	 * @param v the v
	 */
	public void onClickBackBtn(View v) {
		// Closing this Activity returns to whichever screen started it.
		finish();
	}

	// 何もしない
	public void onClickReturnBtn(View v) {
	}

	/*単語編集画面ActivityMyWordEditActivity*/
	public void onClickUpdatekBtn(View v) {
		Intent intent = new Intent(getApplicationContext(),	MyWordEditActivity.class);
		// Same CLEAR_TOP behavior for an existing MyWordEditActivity in the task.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}


	//--------------------------------------------------
	// 以下、多言語対応のメソッド
	//--------------------------------------------------

	/**
	 * SharedPreferenceの選択言語をもとに
	 * DBからi18nキーに対応した表示文字列を返す
	 *
	 * @param msg_code
	 *            表示文字列へ置換したいメッセージコード
	 * @return DBから取得した表示文字列
	 */
	public final String getLocalizedResourceString(String msg_code) {
		// Gets the manager, reads the selected language, looks the code up, then closes the
		// manager again before returning.
		mLocalizationManager = LocalizationManager.getInstance(this);
		String language = getSPKeyValueString(BaseActivity.KEY_SELECT_LANG);

		String localized_msg = mLocalizationManager.getLocalizedMessageResource(msg_code, language);
		mLocalizationManager.close();

		try{
			// The regex target is backslash, backslash, n, which matches a literal backslash
			// followed by n; e.g. stored text A\nB with a real backslash comes back as two lines,
			// A and B.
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
	 * 引数に送られた言語コードを使用してDBからi18nキーに対応した表示文字列を返す
	 *
	 * @param msg_code
	 *            表示文字列へ置換したいメッセージコード
	 * @param language
	 *            言語コード
	 * @return DBから取得した表示文字列
	 */
	public final String getLocalizedResourceString(String msg_code,
			String language) {
		// Same as the one-argument form, but the language comes from the caller instead of the
		// preferences.
		mLocalizationManager = LocalizationManager.getInstance(this);
		String localized_msg = mLocalizationManager.getLocalizedMessageResource(msg_code, language);
		mLocalizationManager.close();

		try{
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
     * Reached only from setSPKeyValueString when the selected language is saved; it gets, switches
     * and closes the manager in one step.
     */
    private final void refreshLocalizationData(String languageCode) {
		mLocalizationManager = LocalizationManager.getInstance(this);
		mLocalizationManager.changeLang(languageCode);
		mLocalizationManager.close();
	}

	/**
	 * ログインIDのチェック
	 *
	 */
	public boolean checkLoginID() {
		// True when the stored id equals the one built by LoginUtil from the application context;
		// TextUtils.equals also gives true when both are null.
		String loId = LoginUtil.createLoginId(getApplicationContext());
		return TextUtils.equals(getSPKeyValueString(KEY_ID), loId);
	}
}
