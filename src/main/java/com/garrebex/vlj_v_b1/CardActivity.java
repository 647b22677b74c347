/*
 * Settings screen for card study that shows switch images for word display (hiragana, kanji,
 * English) and for kanji display (kanji, on-reading, kun-reading, example words), and offers a
 * full reset of study progress. onCreate reads each flag into a field and draws its switch. Each
 * tap flips the field and then redraws and saves it through setImageResorce (into the "wordbook"
 * preferences) or setImageResorce2 (through PrefsHelper). Which sections appear depends on the
 * class id selected in PrefsHelper. Confirming the reset clears the memorization table, two
 * tracing history tables and the files in the "nazori" directory.
 */
package com.garrebex.vlj_v_b1;

import app.core.util.log.LogTags;
import app.core.util.PrefsHelper;
import app.lang.loader.LangConfCache;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activeandroid.Cache;
import com.garrebex.vlj_v_b1.common.BaseActivity;
import com.garrebex.vlj_v_b1.db.DBAdapterMemorization;
import com.garrebex.vlj_v_b1.util.MenuUtils;
import com.garrebex.vlj_v_b1.utils.StartActivityUtils;
import com.garrebex.vlj_v_b1.utils.StartButtonUtils;

import java.io.File;

public class CardActivity extends BaseActivity {

	/**
	 * Mirror the "wordbook" preference keys "hiragana", "kanji" and "english", each defaulting to
	 * true when unset.
	 */
	public boolean hiraganaBtn, kanjiBtn,  engWordBtn; /* 単語設定 */
	/**
	 * Mirror the PrefsHelper keys FLASH_KANJI_ALL, FLASH_ONYOMI_ALL, FLASH_KUNYOMI_ALL and
	 * FLASH_KANJIREI_ALL, each defaulting to true.
	 */
	public boolean kanji, on, kun, tangorei; /* 漢字設定 */
	public SharedPreferences pref; /* 設定ファイル */
	public Editor editor; /* エディター */	
	/**
	 * Assigned at the end of onCreate and used only inside the reset dialog's positive callback,
	 * which can only run after onCreate has returned.
	 */
	public DBAdapterMemorization dbAdapterM;

	/**
	 * 画像リソース変更
	 */
	private void setImageResorce(ImageView aImg, boolean aFlg, String key) {
		// Swaps the switch image to match aFlg. With a non-empty key it also writes the flag to
		// the "wordbook" editor and commits synchronously. An empty key only redraws, which is how
		// onCreate shows the stored state without writing it back. key must not be null, because
		// equals is called on it.
		Log.d(LogTags.TAG, "flg" + String.valueOf(aFlg));
		aImg.setImageResource(
				aFlg ? R.drawable.img_switch_on : R.drawable.img_switch_off);
		if(!key.equals("")){
			editor.putBoolean(key, aFlg);
			editor.commit();
		}
		Log.d(LogTags.TAG, "flg" + String.valueOf(aFlg));
	}

	/**
	 * 画像リソース変更 (共通設定へ保存)
	 */
	private void setImageResorce2(ImageView aImg, boolean aFlg, String key) {
		// Unlike setImageResorce, this always writes, through PrefsHelper.putBoolean2, so callers
		// must pass a real key.
		Log.d(LogTags.TAG, "flg" + String.valueOf(aFlg));
		aImg.setImageResource(
				aFlg ? R.drawable.img_switch_on : R.drawable.img_switch_off);
		PrefsHelper.putBoolean2(key, aFlg);
		Log.d(LogTags.TAG, "flg" + String.valueOf(aFlg));
	}

	public String mDialogText = "";
	public String mPositiveButton = "";
	public String mNegativeButton = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card);
		// Makes the hardware volume keys adjust the media stream while this screen is showing.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
    	LinearLayout kanjiSettingLayout = (LinearLayout)findViewById(R.id.kanjiSettingLayout);
    	LinearLayout tangoSettingLayout = (LinearLayout)findViewById(R.id.tangoSettingLayout);

    	// The selected class id decides the layout. An id containing "kan_common" shows the kanji
    	// section, and MenuUtils.containOtherHiraKan decides whether the word section is shown;
    	// both can be visible at once.
    	String classId = PrefsHelper.getString("SELECT_CLASS_CLASS_ID", ""); 
    	if(classId.contains("kan_common")){
    		kanjiSettingLayout.setVisibility(View.VISIBLE);
    	}else{
    		kanjiSettingLayout.setVisibility(View.GONE);
    	}
		if(MenuUtils.containOtherHiraKan(classId)){
			tangoSettingLayout.setVisibility(View.VISIBLE);
    	}else{
    		tangoSettingLayout.setVisibility(View.GONE);
    	}

		LinearLayout elmLayoutInit = (LinearLayout)findViewById(R.id.elmLayoutInit);
		// The reset row is hidden only when both sections are hidden and hasNazori() is false. If
		// any one of the three holds, the row stays visible.
		if(!MenuUtils.containOtherHiraKan(classId) && !classId.contains("kan_common") && !hasNazori()){
			elmLayoutInit.setVisibility(View.GONE);
		}else{
			elmLayoutInit.setVisibility(View.VISIBLE);
		}

		ImageView headerImgBack = (ImageView)findViewById(R.id.headerImgBack);
	    headerImgBack.setVisibility(View.INVISIBLE);
	    ImageView headerImgNext = (ImageView)findViewById(R.id.headerImgNext);
	    headerImgNext.setVisibility(View.INVISIBLE);

		pref = getSharedPreferences("wordbook", Context.MODE_PRIVATE);
		hiraganaBtn = pref.getBoolean("hiragana", true);
		kanjiBtn = pref.getBoolean("kanji", true);
		
		engWordBtn = pref.getBoolean("english", true);		

		kanji =  PrefsHelper.getBoolean("FLASH_KANJI_ALL", true);
		on =  PrefsHelper.getBoolean("FLASH_ONYOMI_ALL", true);
		kun =  PrefsHelper.getBoolean("FLASH_KUNYOMI_ALL", true);
		tangorei =  PrefsHelper.getBoolean("FLASH_KANJIREI_ALL", true);

		// The editor must exist before any tap, since setImageResorce writes through it whenever
		// it gets a non-empty key.
		editor = pref.edit();	

		//ヘッダ
		TextView headerTxtTitle = (TextView)findViewById(R.id.headerTxtTitle);
		headerTxtTitle.setText(getLocalizedResourceString("22"));

		//単語学習	
		TextView envSettingTextView = (TextView)findViewById(R.id.envSettingTextView);			
		final String envSettingTextViewStr = getLocalizedResourceString("278");
		// When the localized string for "278" is empty, a built-in literal is shown instead; the
		// same fallback pattern is used for "279", "274", "275" and "262" below.
		envSettingTextView.setText(TextUtils.isEmpty(envSettingTextViewStr)?"がめん せってい (たんご)2":envSettingTextViewStr);
		//単語学習 ひらがな
		TextView hiraganaDispTxt = (TextView)findViewById(R.id.hiraganaDispTxt);
		hiraganaDispTxt.setText(getLocalizedResourceString("24"));
		//単語学習 漢字
		TextView kanjiDispTxt = (TextView)findViewById(R.id.kanjiDispTxt);
		kanjiDispTxt.setText(getLocalizedResourceString("25"));
		//単語学習 ターム
		TextView userAgreementTxt = (TextView)findViewById(R.id.userAgreementTxt);
		userAgreementTxt.setText(getLocalizedResourceString("C47"));
		//単語学習 プライバシー
		TextView privacyPolicyTxt = (TextView)findViewById(R.id.privacyPolicyTxt);
		privacyPolicyTxt.setText(getLocalizedResourceString("C48"));
		//単語学習 OpenSource
		TextView openSourceTxt = (TextView)findViewById(R.id.openSourceTxt);
		openSourceTxt.setText(getLocalizedResourceString("328"));
		//単語学習 English
	    TextView engWordBookDispTxt = (TextView)findViewById(R.id.engWordBookDispTxt);
	    // select_lang defaults to the Japanese language code. When it equals that code the row
	    // shows the English display name; otherwise it shows select_lang_disp, which is null if
	    // that key was never stored.
	    final String select_lang = pref.getString("select_lang", LangConfCache.getJapaneseLang().getLanguage());
		final String select_lang_disp = pref.getString("select_lang_disp", null);
		engWordBookDispTxt.setText(TextUtils.equals(select_lang, LangConfCache.getJapaneseLang().getLanguage())?LangConfCache.getEnglishLang().getDisplayName():select_lang_disp);
	    //全ステータスを初期化
	    TextView initTxt = (TextView)findViewById(R.id.initTxt);
	    initTxt.setText(getLocalizedResourceString("27"));
	    TextView initButtonTextView = (TextView)findViewById(R.id.initButtonTextView);
	    initButtonTextView.setText(getLocalizedResourceString("28"));
	   
	    final ImageView hiraganaDispImg = (ImageView) findViewById(R.id.hiraganaDispImg);
		// An empty key only draws the initial state, so opening the screen never rewrites the
		// preferences.
		setImageResorce(hiraganaDispImg, hiraganaBtn, "");
		hiraganaDispImg.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Log.d(LogTags.TAG, "hiraganaBtn" + String.valueOf(hiraganaBtn));
				// The field is flipped before saving, so the stored value and the image both
				// reflect the new state. For example, true becomes false, the off image is shown
				// and "hiragana"=false is committed.
				hiraganaBtn = !hiraganaBtn;
				setImageResorce(hiraganaDispImg, hiraganaBtn, "hiragana");				
				Log.d(LogTags.TAG, "hiraganaBtn" + String.valueOf(hiraganaBtn));
			}
		});

		final ImageView kanjiDispImg = (ImageView) findViewById(R.id.kanjiDispImg);
		setImageResorce(kanjiDispImg, kanjiBtn, "");
		kanjiDispImg.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				kanjiBtn = !kanjiBtn;
				setImageResorce(kanjiDispImg, kanjiBtn, "kanji");
			}
		});

		final ImageView engWordBookDispImg = (ImageView)findViewById(R.id.engWordBookDispImg);
		setImageResorce(engWordBookDispImg, engWordBtn, "");
		engWordBookDispImg.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				engWordBtn = !engWordBtn;
				setImageResorce(engWordBookDispImg, engWordBtn, "english");
			}
		});

		//全て初期化
		ImageView initBtn = (ImageView) findViewById(R.id.initBtn);
		initBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// When StartButtonUtils.isClick() returns false the tap is ignored and no dialog
				// is built.
				if (!StartButtonUtils.isClick()) {
					return;
				}

				AlertDialog.Builder alertDlg = new AlertDialog.Builder(
						CardActivity.this);
				// Not cancelable, so the dialog closes only through one of its two buttons.
				alertDlg.setCancelable(false);
				alertDlg.setMessage(getLocalizedResourceString("29"));

				// アラートダイアログの肯定ボタンがクリックされた時に呼び出されるコールバックリスナーを登録します
				alertDlg.setPositiveButton(
						getLocalizedResourceString("183"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The memorization database is opened, cleared and closed in that
								// order; deleteAll relies on openM having been called first.
								dbAdapterM.openM();
								dbAdapterM.deleteAll();
								dbAdapterM.closeM();

								// Both delete calls pass a null where clause, which removes every
								// row of each table in the ActiveAndroid database.
								SQLiteDatabase database = Cache.openDatabase();
								database.delete("nazori_history", null, null);
								database.delete("nazori_single_history", null, null);
								
								//なぞり文字式データ 削除
								File dir = new File(getFilesDir(), "nazori");
								// listFiles returns null when the directory does not exist, and
								// the loop is then skipped. Only direct entries are deleted, and
								// their delete results are not checked.
								File[] files = dir.listFiles();
								if (files != null) {
									for(File aFile: files){
										aFile.delete();
									}
								}
								
							}

						});

				// アラートダイアログの否定ボタンがクリックされた時に呼び出されるコールバックリスナーを登録します
				alertDlg.setNegativeButton(
						 getLocalizedResourceString("15"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// 何もしない
							}
						});

				// アラートダイアログを表示します
				alertDlg.show();

			}
		});

		// 閉じる
		ImageView settingImgClose = (ImageView) findViewById(R.id.settingImgClose);
		settingImgClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes with the slide-down animation that the back key also uses.
				finish();
				overridePendingTransition(R.anim.activity_down_enter,
						R.anim.activity_down_exit);
			}
		});

		// 漢字学習設定
		ImageView settImgLabel = (ImageView) findViewById(R.id.settImgLabel);
		TextView envSettingTextView2 = (TextView)findViewById(R.id.envSettingTextView2);

		final String envSettTxtView2Str = getLocalizedResourceString("279");
		envSettingTextView2.setText(TextUtils.isEmpty(envSettTxtView2Str)?"がめん せってい (かんじ)2":envSettTxtView2Str);			
		TextView kanjiTextView = (TextView)findViewById(R.id.kanjiTextView);
		kanjiTextView.setText(getLocalizedResourceString("25"));			
		
		TextView onTextView = (TextView)findViewById(R.id.onTextView);
		final String onTxtStr = getLocalizedResourceString("274");
		onTextView.setText(TextUtils.isEmpty(onTxtStr)?"おんよみ2":onTxtStr);			
		TextView kunTextView = (TextView)findViewById(R.id.kunTextView);
		final String kunTxtStr = getLocalizedResourceString("275");
		kunTextView.setText(TextUtils.isEmpty(kunTxtStr)?"くんよみ2":kunTxtStr);			
		TextView tangoreiTextView = (TextView)findViewById(R.id.tangoreiTextView);
		final String tangoreiTxtStr = getLocalizedResourceString("262");
		tangoreiTextView.setText(TextUtils.isEmpty(tangoreiTxtStr)?"たんごれい2":tangoreiTxtStr);			

		final ImageView KanjiImageView = (ImageView) findViewById(R.id.KanjiImageView);
		// The kanji switches are first drawn with setImageResorce and an empty key, so nothing is
		// written to "wordbook". Their taps go through setImageResorce2, which persists to the
		// PrefsHelper keys they were read from.
		setImageResorce(KanjiImageView, kanji, "");
		KanjiImageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				kanji = !kanji;
				setImageResorce2(KanjiImageView, kanji, "FLASH_KANJI_ALL");
			}
		});

		final ImageView onImageView = (ImageView) findViewById(R.id.onImageView);
		setImageResorce(onImageView, on, "");
		onImageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				on = !on;
				setImageResorce2(onImageView, on, "FLASH_ONYOMI_ALL");
			}
		});

		final ImageView kunImageView = (ImageView) findViewById(R.id.kunImageView);
		setImageResorce(kunImageView, kun, "");
		kunImageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				kun = !kun;
				setImageResorce2(kunImageView, kun, "FLASH_KUNYOMI_ALL");
			}
		});
		
		final ImageView tangoreiImageView = (ImageView) findViewById(R.id.tangoreiImageView);
		setImageResorce(tangoreiImageView, tangorei, "");
		tangoreiImageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				tangorei = !tangorei;				
				setImageResorce2(tangoreiImageView, tangorei, "FLASH_KANJIREI_ALL");
			}
		});		
		
		// Created last, after all the listeners that depend on it have been registered; the reset
		// callback is its only user.
		dbAdapterM = new DBAdapterMemorization(this);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // The back key sets RESULT_CANCELED, finishes with the same animation as the close button
	    // and returns true to consume the event. Other keys return false without calling super,
	    // reporting them as unhandled.
	    switch (keyCode) {
	        case KeyEvent.KEYCODE_BACK:
	            setResult(RESULT_CANCELED, null);
				finish();
				overridePendingTransition(R.anim.activity_down_enter, R.anim.activity_down_exit);
				return true;
	        default:
	            break;
	    }
	    return false;
	}

	
	/**
	 * Takes a View argument, matching the signature of a layout click handler, and opens
	 * OpenSourceActivity through StartActivityUtils.
	 */
	public void onOpenSource(View v){
		
		Intent intent = new Intent(getApplicationContext(),
				OpenSourceActivity.class);
		StartActivityUtils.startActivity(this, intent);
	}
	
	public void onPrivacyPolicy(View v){
		// The address comes from the privacypolicy string resource and is opened with ACTION_VIEW
		// by whichever installed app handles it; onUserAgreement does the same with termofuse.
		Uri uri = Uri.parse(getString(R.string.privacypolicy));

		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}
	
	public void onUserAgreement(View v){
		Uri uri = Uri.parse(getString(R.string.termofuse));

		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}
	
}
