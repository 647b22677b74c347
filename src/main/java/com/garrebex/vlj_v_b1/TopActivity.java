/*
 * The top screen of the word book: on creation it starts SplashActivity for a result, stores a
 * per-install instance id once and shows the version name. When the splash returns,
 * onActivityResult checks the app signature, then either connects to the server at once (agreement
 * already accepted) or loads language data and shows the language picker, whose listener opens the
 * user agreement dialog that leads to connectToServer or finish. initialize wires the start, menu,
 * language and class buttons; the start button rewrites the stored class-id list before opening
 * MenuActivity. Other public handlers copy files, export tables and seed history rows, and secret
 * collects tapped view ids that handler later compares with a fixed sequence.
 */
package com.garrebex.vlj_v_b1;

import android.support.v4.app.FragmentTransaction;
import a.a.b.k.n;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.dialog.UserAgreementDialogFragment;
import app.dialog.MessageDialogFragment;
import app.auth.AuthTask;
import app.lang.loader.LangConfCache;
import app.core.listener.UserAgreementListener;
import app.core.util.PrefsHelper;
import app.core.util.Utils;
import app.io.Closer;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;
import com.garrebex.vlj_common.bean.Level;
import com.garrebex.vlj_common.connection.bean.ServerLoginBean;
import com.garrebex.vlj_common.view.ImageButtonPlus;
import com.garrebex.vlj_common.view.TextViewPlus;
import com.garrebex.vlj_v_b1.bean.LanguageBean;
import com.garrebex.vlj_v_b1.common.BaseTopActivity;
import com.garrebex.vlj_v_b1.db.DBAdapterMemorization;
import com.garrebex.vlj_v_b1.db.DataBaseHelperMemorization;
import com.garrebex.vlj_v_b1.util.MenuUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class TopActivity extends BaseTopActivity implements
		UserAgreementListener {
	/**
	 * Passed with the splash intent; onActivityResult acts only on this code. The splash relaunch
	 * inside onActivityResult passes the literal 1, equal to this value, so its result takes the
	 * same branch again.
	 */
	public static final int REQUEST_CODE_SPLASH = 1;
	/** 署名チェック用の証明書 */
	public static final String CERT_HEX = "3082035b30820243a00302010202047cb9560e300d06092a864886f70d01010b0500305e310b3009060355040613024a50310e300c06035504081305546f6b796f31123010060355040713094d696e61746f2d6b75310f300d060355040a13064e5454434f4d310b3009060355040b13024143310d300b0603550403130441505446301e170d3133313030333131343033385a170d3431303231383131343033385a305e310b3009060355040613024a50310e300c06035504081305546f6b796f31123010060355040713094d696e61746f2d6b75310f300d060355040a13064e5454434f4d310b3009060355040b13024143310d300b060355040313044150544630820122300d06092a864886f70d01010105000382010f003082010a0282010100936523bd912b93808272ad95149cd68d894d42d8c5cce9282f20078bd8d8b606e66b31b019cef64569831b439e4a3b969ad4e4822aac5cc9f46392493cec58dc372a6f72441fe313f55d43f56ae850fbd8dafa50659ddf8c11a753db9385f84eac758827d6a5cbdb560dfdca5bbccb064f3dd26e2450b567fd5303cdf6563625bf6d811d9c6af9eb11cccc83545702dc8d98982346912f8987426ce13ee3ef19759a2882631e9b41144e7e190779829eb0fcb0b1d3604ab46e62615eb7b0624bb0ab98965efddd7cd635e5ba2988e5d4e25021cbc1c7c7021ff86b54f1c26b003db201c036e3ed8d28c5f516e25020cddcd7705b1fa78c967dd74eff4fb4877b0203010001a321301f301d0603551d0e04160414f8b139287cfa99d4b3379a984d0e0ceaf13e3e7f300d06092a864886f70d01010b0500038201010077982c6f76e6490971663db50495da4d1cb8a8edd7c2df7b7a882e49c8c2075c62e8a16e338dc10973d8d2e3ea96e4b2f821234280612d3ea53e8576459c6ded77485474f65f709a58c35e2581de7e2a1755fcfe4807a88a3a1ffb068ef12443ae155b56313c8e6bab44acd1231250f26d2b66539d0b271d57f33df80a852085fc6305bea6bc91a3ce91469eeab8d6c874bf81b9e645136a09629d87367c293f5a3036f8f4127dd1172443343ebb09614c4bff37117ea03da7ef57d3037863c53d0bad0b6104a3d8ed429286e071f90fb6724d2eb665bb02b0966dcbcc821a5f637461d40cee2cf637c89945239f89a40cfbfab2b3bcc4e075f0d598595a5aad";
	public static final int mDBVersion = 30306;

	public static boolean sUpdateDBFlag = false;

	/** アプリが有効か */
	public boolean isApplicationValid;

	public boolean firstTimeFlg = true;

	/**
	 * Used for the first-run language picker built in onActivityResult. Picking a language shows
	 * the user agreement dialog with this activity as its callback, so onUserAgreementOK or
	 * onUserAgreementCancel runs next.
	 */
	public LanguageSelectionFragment.OnLanguageSelectionListener mLanguageSelectionListener = new LanguageSelectionFragment.OnLanguageSelectionListener() {

		@Override
		public void onLanguageSelected(LanguageBean language) {
			{ // UserAgreement
				// 利用規約確認画面の呼び出し
				UserAgreementDialogFragment dialog = new UserAgreementDialogFragment();
				// The dialog receives an empty argument bundle; callback must be set before show
				// so the agreement result reaches this activity.
				Bundle bundle = new Bundle();
				dialog.setArguments(bundle);
				dialog.callback = TopActivity.this;
				dialog.show(getSupportFragmentManager(), "UserAgreementDialog");
			}

			// show only schedules the fragment transaction, so initialize runs before the dialog
			// is on screen. initialize may already have run; running it again re-reads the views
			// and replaces their click listeners.
			initialize();
		}
	};

	/** スレッド */
	public Thread thread = null;

	/** StringBuilder */
	public StringBuilder builder = null;

	/** ハンドラ */
	public final Handler handler = new Handler() {
		// Runs on the main thread about three seconds after the first tap counted by secret. Only
		// an exact match between the collected ids and the fixed string makes the overlay visible
		// and opens the login screen; in every case thread and builder are cleared so the next tap
		// starts a new window.
		@Override
		public void handleMessage(Message msg) {
			// Compared as a raw string: builder holds decimal view ids appended with no
			// separators, so which tap sequence matches depends on the exact resource ids
			// generated for the tapped views.
			String answer = "2131231033213123120821312310322131231207";
    		Log.v(n.a, "answer : " + answer + " builder.toString() : " + builder.toString());
			if (answer.equals(builder.toString())) {
				topImgDummy = (ImageView) findViewById(R.id.topImgDummy);
				topImgDummy.setVisibility(View.VISIBLE);
				startLoginActivity(true,
						getString(R.string.mid_20000013), false);
			}
			thread = null;
			builder = null;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.v("flags", "TopActivity#onCreate getIntent().getFlags() : " + getIntent().getFlags());
		// An instance started with FLAG_ACTIVITY_BROUGHT_TO_FRONT closes at once; the return keeps
		// it from inflating the layout or starting a second splash.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
			return ;
		}

		setContentView(R.layout.activity_top);

		// ユーザーエージェント名の設定
		UA = "VLJWordBook";
		// タップを吸収する空のリスナー
		topImgDummy = (ImageView) findViewById(R.id.topImgDummy);
		// The empty listener makes the overlay consume clicks, so while it is visible taps do not
		// reach the views beneath it.
		topImgDummy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// The result comes back to onActivityResult under REQUEST_CODE_SPLASH, where the signature
		// check and the rest of startup happen.
		Intent intent = new Intent(this, SplashActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, REQUEST_CODE_SPLASH);
		UUID uuid = null;
		// The id is generated only when the stored value is missing or empty; later launches keep
		// the same id as long as the preference stays set.
		if (TextUtils.isEmpty(PrefsHelper.getString("AP_INSTANCE_ID", null))) {
			uuid = UUID.randomUUID();
			PrefsHelper.putString2("AP_INSTANCE_ID", uuid.toString());
		}

		// Ver
		TextView versionTextView = (TextView) findViewById(R.id.versionTextView);
		versionTextView.setText("Ver. " + Utils.getVersionName(getApplicationContext()));

	}

	@Override
	public void showTop() {

	}

	/**
	 * 初期化処理
	 */
	@Override
	public void initialize() {
		// Each call looks the views up again and sets fresh click listeners; setOnClickListener
		// keeps only the last listener given, so repeated calls leave one listener per view.
		mStartBtn = (ImageButtonPlus) findViewById(R.id.startBtn);
		mStartBtn.setOnClickListener(new View.OnClickListener() {
			// Reads the comma-separated SELECT_CLASS_CLASS_ID list, adds or removes the common
			// levels by the rules below, stores the result and only then opens MenuActivity.
			@Override
			public void onClick(View v) {

				Log.v("PUSH", "startButton");

				// プリファレンスの取得
				String select_class_store = PrefsHelper.getString(
						"SELECT_CLASS_CLASS_ID", "");
				// With nothing stored, "".split(",") yields one empty element, so classIdArray is
				// never empty and the later hira_common check simply finds no match.
				String[] classIdArray = select_class_store.split(",");

				List<String> selectClassIds = Arrays.asList(classIdArray);

				// 公通のデータ達をclass_idの文字列から削除する
				List<String> common = MenuUtils.removeLevelId(selectClassIds,
						"common");
				List<Level> levels;

				// 初回　何も選択せずにスタートボタンを押すと、公通を全て選択させる
				{
					// The adapter is opened only for this read and closed before any string work,
					// so no connection stays open while the menu starts.
					DBAdapterMemorization dbAMemorization = new DBAdapterMemorization(getApplicationContext());
					dbAMemorization.openM();
					levels = dbAMemorization.getAllClasses();
					dbAMemorization.closeM();
				}
				// Both branches apply the same rule to every level id that starts with voc_ and
				// contains common; the second repeats it once per element of common, and since
				// each pass only appends missing ids or removes one id, passes after the first
				// leave the string unchanged.
				if (common.size() == 0) {
					for (Level l : levels) {
						if (l.getLevel_id().startsWith("voc_")
								&& l.getLevel_id().contains("common")) {
							// A voc_nazori level containing hk_common is kept only when some
							// originally selected id contains hira_common; containHira is taken
							// from classIdArray, not from the string being rewritten.
							if (l.getLevel_id().startsWith("voc_nazori") && l.getLevel_id().contains("hk_common")) {
								boolean containHira = false;
								for (String level_id : classIdArray) {
									if (level_id.contains("hira_common")) {
										containHira = true;
									}
								}
								if (!containHira) {
									String removeString = "";
									// Picks the form to cut so a separator goes with the id:
									// "voc_nazori_hk_common,voc_a" loses "voc_nazori_hk_common,"
									// and becomes "voc_a"; "voc_a,voc_nazori_hk_common" loses
									// ",voc_nazori_hk_common"; a lone id is cut alone.
									if (select_class_store.startsWith(l.getLevel_id() + ",")) {
										removeString = l.getLevel_id() + ",";
									} else {
										if (select_class_store.contains("," + l.getLevel_id())) {
											removeString = "," + l.getLevel_id();
										} else {
											removeString = l.getLevel_id();
										}
									}
									// String.replace removes every occurrence, and the tests above
									// are substring tests, so an id that appears inside a longer
									// id is cut from it as well.
									select_class_store = select_class_store.replace(removeString, "");
								} else {
									if (!select_class_store.contains(l.getLevel_id())) {
										// Appending always adds a comma first, so an empty store
										// becomes ",voc_x_common" with a leading comma, which the
										// next split turns into an empty first element.
										select_class_store = select_class_store + ","
												+ l.getLevel_id();
									}
								}
							}  else {
								// contains is a substring test, so an id already present as part
								// of a longer id is not appended again.
								if (!select_class_store.contains(l.getLevel_id())) {
									select_class_store = select_class_store + ","
											+ l.getLevel_id();
								}
							}
						}
					}
				} else {
					for (String str : common) {
						str = str.replace("voc_", "");
						for (Level l : levels) {
							if (l.getLevel_id().startsWith("voc_")
									&& l.getLevel_id().contains("common")) {
								if (l.getLevel_id().startsWith("voc_nazori") && l.getLevel_id().contains("hk_common")) {
									boolean containHira = false;
									for (String level_id : classIdArray) {
										if (level_id.contains("hira_common")) {
											containHira = true;
										}
									}
									if (!containHira) {
										String removeString = "";
										if (select_class_store.startsWith(l.getLevel_id() + ",")) {
											removeString = l.getLevel_id() + ",";
										} else {
											if (select_class_store.contains("," + l.getLevel_id())) {
												removeString = "," + l.getLevel_id();
											} else {
												removeString = l.getLevel_id();
											}
										}
										select_class_store = select_class_store.replace(removeString, "");
									} else {
										if (!select_class_store.contains(l.getLevel_id())) {
											select_class_store = select_class_store + ","
													+ l.getLevel_id();
										}
									}
								} else {
									if (!select_class_store.contains(l.getLevel_id())) {
										select_class_store = select_class_store + ","
												+ l.getLevel_id();
									}
								}
							}
						}
					}
				}

				// SELECT_CLASSを再設定
				PrefsHelper.putString2(
						"SELECT_CLASS_CLASS_ID",
						select_class_store);

				// Started only after the rewritten list is stored, so MenuActivity reads the
				// updated selection.
				Intent intent = new Intent(TopActivity.this,
						MenuActivity.class);
				startActivity(intent);
			}
		});

		{ // エ・ゾ・エシキ。
			// The label comes from the localized string key "1"; the language picker listener in
			// changeLanguage sets it again after a language change.
			ezoesikiMenuBtn = (TextView) findViewById(R.id.ezoesikiMenuBtn);
			ezoesikiMenuBtn
					.setText(getLocalizedResourceString("1"));
			ezoesikiMenuBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TopActivity.this, EzoeshikiMenuActivity.class);
					startActivity(intent);
				}
			});
		}

		mJpnBtn = (TextView) findViewById(R.id.jpnBtn);
		// Shows the stored display name of the chosen language, falling back to the Japanese
		// language's display name when none is stored.
		String lang = pref.getString("select_lang_disp", LangConfCache.getJapaneseLang().getDisplayName());

		mJpnBtn.setText(lang);
		mJpnBtn.setOnClickListener(new View.OnClickListener() {
			public boolean checked = getSPKeyValueBoolean("language");
			@Override
			public void onClick(View v) {
				checked = !checked;
				changeLanguage((TextView) v, checked);
				setSPKeyValue("language", checked);
			}

		});
		// changeLanguage sets the button's click listener to open the language picker, replacing
		// the listener set just above.
		changeLanguage(mJpnBtn, getSPKeyValueBoolean("language"));
		mClassesBtn = (TextViewPlus) findViewById(R.id.classesBtn);

		String select_class = PrefsHelper.getString(
				"SELECT_CLASS_NAME", "");

		if (AuthActivity.isNewLevel) {
			AuthActivity.isNewLevel = false;
		}

		// Shows the stored class name, or empty text when none is stored.
		mClassesBtn.setText(select_class);
		mClassesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing opens when isDoubleClickCheck returns false.
				if (!isDoubleClickCheck()) {
					return;
				}
				// The picker is built for the language code stored under select_lang.
				LevelSelectionFragment levelSelectionFragment = LevelSelectionFragment.newInstance(getSPKeyValueString("select_lang"));
				levelSelectionFragment
						.setOnClassSelectionListener(new LevelSelectionFragment.OnClassSelectionListener() {
							@Override
							public void onClassSelected() {
								// プリファレンスの取得
								String select_class_name = PrefsHelper
										.getString("SELECT_CLASS_NAME",
												null);
								// The label is refreshed from SELECT_CLASS_NAME, read with a null
								// default; TextView shows empty text for null.
								mClassesBtn.setText(select_class_name);
							}
						});

				levelSelectionFragment
						.show(getSupportFragmentManager(), "SelectionFragment");
			}
		});
	}

	/**
	 * Gives the language button a listener that opens LanguageSelectionFragment; after a selection
	 * it relabels the menu button and the language button from the stored preferences.
	 */
	private void changeLanguage(TextView jpnBtn, boolean checked) {
		jpnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!isDoubleClickCheck()) {
					return ;
				}
				LanguageSelectionFragment languageSelectionFragment = LanguageSelectionFragment.newInstance();
				languageSelectionFragment.setOnLanguageSelectionListener(new LanguageSelectionFragment.OnLanguageSelectionListener() {

					@Override
					public void onLanguageSelected(LanguageBean language) {
						ezoesikiMenuBtn
								.setText(getLocalizedResourceString("1"));
						// Read with a null default, so a missing select_lang_disp leaves the
						// button with empty text.
						String lang = pref.getString("select_lang_disp",
								null);
						jpnBtn.setText(lang);
					}
				});

				languageSelectionFragment.show(getSupportFragmentManager(),
						"SelectionFragment");
			}
		});
	}

	/**
	 * 数値の左を空白で埋めて5文字以上にして返す
	 * @param number 数値
	 * @return 空白埋めした文字列
	 */
	private String paddingSpace1(int number) {
		// Left-pads to at least five characters: 42 gives "   42", -7 gives "   -7", and 123456 is
		// returned unchanged because it is already six long.
		String numberStr = number + "";

		while (numberStr.length() < 5) {
			numberStr = " " + numberStr;
		}

		return numberStr;
	}

	/**
	 * 文字列の左を空白で埋めて8文字以上にして返す
	 * @param lang 文字列
	 * @return 空白埋めした文字列
	 */
	private String paddingSpace2(String lang) {
		// Left-pads to at least eight characters: "ja" gives "      ja". A null lang throws
		// NullPointerException at length().
		String numberStr = lang;

		while (numberStr.length() < 8) {
			numberStr = " " + numberStr;
		}

		return numberStr;
	}

	/**
	 * アプリが有効かどうかをチェック.
	 * @param targetSignatureStr 署名の証明書文字列.
	 * @return true:有効 false:無効.
	 */
	public boolean isApplicationValid(String targetSignatureStr) {
		// The outcome of Utils.checkSignature against the given certificate string is returned as
		// is; onActivityResult stores it in isApplicationValid.
		return Utils.checkSignature(getApplicationContext(), targetSignatureStr);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the splash result is handled; any other request code falls through after the base
		// class sees it.
		if (requestCode == REQUEST_CODE_SPLASH) {
			// アプリ有効化チェック
			isApplicationValid = isApplicationValid(CERT_HEX);

			// An invalid signature only shows the message dialog; no server connection, language
			// picker or initialize follows. commitAllowingStateLoss lets the dialog be added even
			// when this callback runs after the activity state was saved.
			if (!isApplicationValid) {
				// アプリが有効化されていない場合
				String title = getLocalizedResourceString("C42");
				String msg = getLocalizedResourceString("C43");
				MessageDialogFragment dialog = MessageDialogFragment.newInstance(
						100, title, msg, getString(R.string.mid_10000000),
						2, getLocalizedResourceString("C27"), null, false);

				// ダイアログ表示
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.add(dialog, null);
				transaction.commitAllowingStateLoss();
			}

			else if (PrefsHelper.getBoolean("USER_AGREEMENT", false)) {
				// With the agreement already accepted, the language picker and agreement dialog
				// are skipped.
				connectToServer(null);
				initialize();
			} else {

				{
					boolean check = false;
					// On a non-OK splash result the language table must load; check becomes true
					// only after loadLangs returns, so an IOException clears html_move, restarts
					// the splash and returns, and this branch runs again on its result.
					if (resultCode != RESULT_OK) {
						DataBaseHelperMemorization myDbHelper = new DataBaseHelperMemorization(
								getApplicationContext());
						SQLiteDatabase db = null;
						try {
							db = myDbHelper.openM();

							LangConfCache.loadLangs(db);

							check = true;
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							if (db != null) {
								db.close();
							}
						}

						if (!check) {
							PrefsHelper.putBoolean2("html_move", false);
							startActivityForResult(
									new Intent(this, SplashActivity.class), 1);
							return;
						}

					}else{
						// On RESULT_OK the same load is tried, but an IOException is only logged
						// and startup continues to the language picker.
						DataBaseHelperMemorization myDbHelper = new DataBaseHelperMemorization(
								getApplicationContext());
						SQLiteDatabase db = null;
						try {
							db = myDbHelper.openM();
							LangConfCache.loadLangs(db);
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							if (db != null) {
								db.close();
							}
						}
					}

                     {
                    	 // 言語選択画面へ遷移
                    	 PrefsHelper.getString("select_lang",
                    			 LangConfCache.getJapaneseLang().getLanguage());
                    	 // The picker uses mLanguageSelectionListener, so choosing a language
                    	 // leads to the agreement dialog and from there to connectToServer or
                    	 // finish.
                    	 LanguageSelectionFragment fragment = LanguageSelectionFragment.newInstance(null, false);
                    	 fragment.setOnLanguageSelectionListener(mLanguageSelectionListener);
                    	 FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    	 transaction.add(fragment, null);
                    	 transaction.commitAllowingStateLoss();
                         // Called right after the picker transaction, so the buttons are wired
                         // while the picker is still showing.
                         initialize();
                     }
				}
			}
		}
	}

	/**
	 * Collects group_id from every nazori_word row, then inserts one nazori_history row per id
	 * with score 100, rank 3, type 1 and created fixed at 1.
	 */
	public void onTest(View view) {

		List<Long> wordIds = new ArrayList<Long>();

		SQLiteDatabase db = Cache.openDatabase();
		// データベースの指定のテーブルからデータを取得する
		Cursor cursor = db.query("nazori_word", null, null, null, null, null, null);

		// データベースから取得した値を取得する
		while (cursor.moveToNext()) {

			// getColumnIndex returns -1 when the column is missing, and getLong then throws,
			// ending the handler before any insert.
			long wordId = cursor.getLong(cursor.getColumnIndex("group_id"));
			wordIds.add(wordId);
		}
		// The cursor is closed before inserting, so reading is finished before the history table
		// is written; each insert runs without a surrounding transaction.
		cursor.close();
		for (long wordId : wordIds) {
			ContentValues values = new ContentValues();
			values.put("nazori_word_id", wordId);
	        values.put("score", 100);
	        values.put("created", 1L); // 日時は固定値
	        values.put("rank", 3);
	        values.put("type", 1);
	        Cache.openDatabase().insert("nazori_history", null, values);
		}

		Toast.makeText(getApplicationContext(), "なぞりクリア！(してませんけど)", Toast.LENGTH_LONG).show();
	}

	public void onTest2(View v) {
		// Copies every file in the nazori folder under the external files directory into
		// files/nazori in internal storage, then runs order.txt as SQL.
		File externalDir = getExternalFilesDir(null);
		externalDir.listFiles();
		Log.v("test", externalDir.getAbsolutePath());

		// nazoriフォルダのファイルを内部ストレージにコピー
		for (File srcFile : new File(externalDir, "nazori").listFiles()) {
			// The destination folder must already exist; otherwise FileOutputStream throws
			// FileNotFoundException, which is logged and the loop moves to the next file.
			File dstFile = new File(getFilesDir() + "/nazori", srcFile.getName());
			FileInputStream fis = null;
			FileOutputStream fos = null;
			try {
				fis = new FileInputStream(srcFile);
				fos = new FileOutputStream(dstFile);

				FileChannel srcChannel = fis.getChannel();
				FileChannel dstChannel = fos.getChannel();

				srcChannel.transferTo(0, srcChannel.size(), dstChannel);

				srcChannel.close();
				dstChannel.close();
				fis.close();
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				Closer.closeQuietly(fis);
				Closer.closeQuietly(fos);
			}
		}

		// order.txtの各行をSQLとして実行（空行で終了）
		File orderFile = new File(externalDir, "order.txt");
		// Without order.txt the SQL step is skipped and only the copy happens.
		if (orderFile.exists()) {
			try {
				BufferedReader reader = new BufferedReader(new FileReader(orderFile));
				ActiveAndroid.beginTransaction();
				try {
					while (true) {
						String sql = reader.readLine();
						// Reading stops at end of file or at the first empty line; lines after an
						// empty line are never run.
						if (sql == null || TextUtils.isEmpty(sql)) {
							break;
						}
						ActiveAndroid.execSQL(sql);
					}
					// Marked successful only when every statement ran; an exception from execSQL
					// skips this, so endTransaction rolls back all statements, and the outer catch
					// logs it.
					ActiveAndroid.setTransactionSuccessful();
				} finally {
					ActiveAndroid.endTransaction();
					Closer.closeQuietly(reader);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void fileManager(View v) {
		// Opens TestFileManager with no extras.
		Intent intent = new Intent(this, TestFileManager.class);
		startActivity(intent);
	}
	private void selectCourse() {

		// Labels are matched to the switch cases by index, so items and cases must be reordered
		// together; the last label pairs with case 14.
		final CharSequence[] items = {
				"00 : 通常処理",
				"01 : APバージョン不正",
				"02 : UAが有効でない",
				"03 : 認証NG(認証セッションが無効)",
				"04 : アカウントロック",
				"05 : アカウント無効",
				"06 : 認証NG (ID・PW不一致)",
				"07 : APインスタンス上限",
				"90 : パラメータ不正",
				"99 : 予期せぬサーバ内部エラー",
				"TO : 認証要求タイムアウト",
				"00 : 認証セッション内＋猶予期間内で通常処理",
				"00 : 認証セッション切れ＋猶予期間外で通常処理",
				"00 : 認証セッション切れ＋猶予期間内で通常処理",
				"101 : レスポンス不正"
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Make your selection");
		builder.setItems(items, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int item) {
				Calendar calendar = null;
				// Most cases store a valid period of now plus five days and a grace period of now
				// plus ten days, in milliseconds, before connecting with a chosen test response.
				switch (item) {
				case 0:
					connectToServer(null);
					break;
				case 1:
					// AP_VERSION_OUT
					calendar = Calendar.getInstance();
					calendar.add(Calendar.DATE, 5);
					PrefsHelper.putLong2("VALID_PERIOD", calendar.getTimeInMillis());
					calendar = Calendar.getInstance();
					calendar.add(Calendar.DATE, 10);
					PrefsHelper.putLong2("GRACE_PERIOD", calendar.getTimeInMillis());
					connectToServer(String.format("http://api.example/response%1$s.php", "01"));
					break;
				case 2:
					// INVALID_UA
					calendar = Calendar.getInstance();
					calendar.add(Calendar.DATE, 5);
					PrefsHelper.putLong2("VALID_PERIOD", calendar.getTimeInMillis());
					calendar = Calendar.getInstance();
					calendar.add(Calendar.DATE, 10);
					PrefsHelper.putLong2("GRACE_PERIOD", calendar.getTimeInMillis());
					connectToServer(String.format("http://api.example/response%1$s.php", "02"));
					break;
				case 3:
					// INVALID_SESSION
					calendar = Calendar.getInstance();
					calendar.add(Calendar.DATE, 5);
					PrefsHelper.putLong2("VALID_PERIOD", calendar.getTimeInMillis());
					calendar = Calendar.getInstance();
					calendar.add(Calendar.DATE, 10);
					PrefsHelper.putLong2("GRACE_PERIOD", calendar.getTimeInMillis());
					connectToServer(String.format("http://api.example/response%1$s.php", "03"));
					break;
				case 4:
					// ACCOUNT_LOCK
					calendar = Calendar.getInstance();
					calendar.add(Calendar.DATE, 5);
					PrefsHelper.putLong2("VALID_PERIOD", calendar.getTimeInMillis());
					calendar = Calendar.getInstance();
					calendar.add(Calendar.DATE, 10);
					PrefsHelper.putLong2("GRACE_PERIOD", calendar.getTimeInMillis());
					connectToServer(String.format("http://api.example/response%1$s.php", "04"));
					break;
				case 5:
					// INVALID_ACCOUNT
					calendar = Calendar.getInstance();
					calendar.add(Calendar.DATE, 5);
					PrefsHelper.putLong2("VALID_PERIOD", calendar.getTimeInMillis());
					calendar = Calendar.getInstance();
					calendar.add(Calendar.DATE, 10);
					PrefsHelper.putLong2("GRACE_PERIOD", calendar.getTimeInMillis());
					connectToServer(String.format("http://api.example/response%1$s.php", "05"));
					break;
				case 6:
					// INVALID_ID_PASSWORD
					calendar = Calendar.getInstance();
					calendar.add(Calendar.DATE, 5);
					PrefsHelper.putLong2("VALID_PERIOD", calendar.getTimeInMillis());
					calendar = Calendar.getInstance();
					calendar.add(Calendar.DATE, 10);
					PrefsHelper.putLong2("GRACE_PERIOD", calendar.getTimeInMillis());
					connectToServer(String.format("http://api.example/response%1$s.php", "06"));
					break;
				case 7:
					// AP_INSTANCE_OVER
					calendar = Calendar.getInstance();
					calendar.add(Calendar.DATE, 5);
					PrefsHelper.putLong2("VALID_PERIOD", calendar.getTimeInMillis());
					calendar = Calendar.getInstance();
					calendar.add(Calendar.DATE, 10);
					PrefsHelper.putLong2("GRACE_PERIOD", calendar.getTimeInMillis());
					connectToServer(String.format("http://api.example/response%1$s.php", "07"));
					break;
				case 8:
					// INVALID_PARAMETER
					calendar = Calendar.getInstance();
					calendar.add(Calendar.DATE, 5);
					PrefsHelper.putLong2("VALID_PERIOD", calendar.getTimeInMillis());
					calendar = Calendar.getInstance();
					calendar.add(Calendar.DATE, 10);
					PrefsHelper.putLong2("GRACE_PERIOD", calendar.getTimeInMillis());
					connectToServer(String.format("http://api.example/response%1$s.php", "90"));
					break;
				case 9:
					// SERVER_INTERNAL_ERROR
					calendar = Calendar.getInstance();
					calendar.add(Calendar.DATE, 5);
					PrefsHelper.putLong2("VALID_PERIOD", calendar.getTimeInMillis());
					calendar = Calendar.getInstance();
					calendar.add(Calendar.DATE, 10);
					PrefsHelper.putLong2("GRACE_PERIOD", calendar.getTimeInMillis());
					connectToServer(String.format("http://api.example/response%1$s.php", "99"));
					break;
				case 10:
					// 認証要求タイムアウト
					calendar = Calendar.getInstance();
					calendar.add(Calendar.DATE, 5);
					PrefsHelper.putLong2("VALID_PERIOD", calendar.getTimeInMillis());
					calendar = Calendar.getInstance();
					calendar.add(Calendar.DATE, 10);
					PrefsHelper.putLong2("GRACE_PERIOD", calendar.getTimeInMillis());
					connectToServer(String.format("http://api.example/response%1$s.php", "TO"));
					break;
				case 11:
					// 認証セッション内＋猶予期間内で通常処理
					calendar = Calendar.getInstance();
					calendar.add(Calendar.DATE, 5);
					PrefsHelper.putLong2("VALID_PERIOD", calendar.getTimeInMillis());
					calendar = Calendar.getInstance();
					calendar.add(Calendar.DATE, 10);
					PrefsHelper.putLong2("GRACE_PERIOD", calendar.getTimeInMillis());
					connectToServer(null);
					break;
				case 12:
					// 認証セッション切れ＋猶予期間外で通常処理
					PrefsHelper.putLong2("VALID_PERIOD", 0);
					PrefsHelper.putLong2("GRACE_PERIOD", 0);
					connectToServer(null);
					break;
				case 13:
					// 認証セッション切れ＋猶予期間内で通常処理
					PrefsHelper.putLong2("VALID_PERIOD", 0);
					// Only the valid period is in the past here; the grace period still runs ten
					// days ahead.
					calendar = Calendar.getInstance();
					calendar.add(Calendar.DATE, 10);
					PrefsHelper.putLong2("GRACE_PERIOD", calendar.getTimeInMillis());
					connectToServer(null);
					break;
				case 14:
					// 読み込んだ結果が不正な場合
					calendar = Calendar.getInstance();
					calendar.add(Calendar.DATE, 5);
					PrefsHelper.putLong2("VALID_PERIOD", calendar.getTimeInMillis());
					calendar = Calendar.getInstance();
					calendar.add(Calendar.DATE, 10);
					PrefsHelper.putLong2("GRACE_PERIOD", calendar.getTimeInMillis());
					connectToServer(String.format("http://api.example/response%1$s.php", "101"));
				break;

				default:
					// なにもしない
					break;
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * localization_wordテーブルをCSVに出力する（開発用）.
	 *
	 * @param v the view.
	 */
	public void localizationWord(View v) {

		// Writes each localization_word row as "word_id,lang,expression" with padded fields, e.g.
		// word_id 12 and lang "en" give "   12,      en,expression", to a fixed path on external
		// storage.
		DataBaseHelperMemorization myDbHelper = new DataBaseHelperMemorization(
				getApplicationContext());
		SQLiteDatabase db = null;
		Cursor cursor = null;
		FileWriter fw = null;
		try {
			db = myDbHelper.openM();
			// データベースの指定のテーブルからデータを取得する
			cursor = db.query("localization_word", new String[] {
							"word_id", "lang", "expression" },
					null, null, null, null, null);
			File file = new File("/storage/sdcard0/localization_word.csv");

			// FileWriter truncates an existing file, so each run replaces the previous export.
			fw = new FileWriter(file);
			// データベースから取得した値を取得する

			while (cursor.moveToNext()) {
				int word_id = cursor.getInt(cursor.getColumnIndex("word_id"));
				String lang = cursor.getString(cursor.getColumnIndex("lang"));
				String expression = cursor.getString(cursor
						.getColumnIndex("expression"));
				// expression is written without quoting, so a comma inside it adds an extra field
				// to that line.
				fw.write(paddingSpace1(word_id) + "," + paddingSpace2(lang) + "," + expression + "\n");
			}
			// Closed here on success; the finally block checks isClosed and isOpen, so the cursor
			// and database are not closed again, and on failure it closes whatever was opened.
			cursor.close();
			fw.close();
			db.close();
			myDbHelper.closeM();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			Closer.closeQuietly(fw);
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}

	public void onButton2(View v) {
		// Stores false under nazori_init.
		PrefsHelper.putBoolean2("nazori_init", false);
	}

	public void onButton(View v) {
		// memorization.sqliteを外部ストレージにコピーする
		String path1 = Environment.getExternalStorageDirectory().getPath()
				+ "/memorization2.sqlite";

		// Copies memorization.sqlite from the app database directory to memorization2.sqlite at
		// the external storage root, overwriting any earlier copy.
		File file2 = getDatabasePath("memorization.sqlite");
		File file1 = new File(path1);

		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(file2);
			fos = new FileOutputStream(file1);

			FileChannel srcChannel = fis.getChannel();
			FileChannel dstChannel = fos.getChannel();

			// チャネル間のコピー
			srcChannel.transferTo(0, srcChannel.size(), dstChannel);

			// ファイルクローズ
			srcChannel.close();
			dstChannel.close();
			fis.close();
			fos.close();

			// コピーしたファイルをメディアスキャンする
			String files[] = { file1.getAbsolutePath() };
			// Registers the copy with the media store; the completion callback does nothing.
			MediaScannerConnection.scanFile(getApplicationContext(),
					files, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
						}
					});

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			Closer.closeQuietly(fis);
			Closer.closeQuietly(fos);
		}
	}

	public void secret(View v) {
		// The first tap of a sequence starts a thread that only schedules one message on handler
		// three seconds of uptime later; taps before handleMessage runs join the same sequence.
		// Taps at 0, 1 and 2 seconds are judged together, while a tap at 3.5 seconds starts a new
		// sequence.
		if (thread == null) {
			thread = new Thread(new Runnable() {
				public void run() {
					Message message = handler.obtainMessage();
					long uptimeMillis = SystemClock.uptimeMillis();
					handler.sendMessageAtTime(message, uptimeMillis + 3000);
				}
			});
			thread.start();
		}

		if (builder == null) {
			builder = new StringBuilder();
		}
		// Ids are appended with no separator, matching the fixed string compared in handleMessage.
		builder.append(String.valueOf(v.getId()));
	}

	@Override
	public void onUserAgreementOK() {
		// Accepting the agreement leads straight to the server connection; initialize was already
		// called when the language was picked.
		connectToServer(null);
	}

	@Override
	public void onUserAgreementCancel() {
		// Declining the agreement closes the top screen.
		finish();
	}

	/**
	 * Decides from getUserAuthType whether to authenticate, show a message or block the app; uri
	 * is passed to AuthTask and is null for the normal server.
	 */
	private void connectToServer(String uri) {
		boolean success = false;

		try {
			// If getUserAuthType throws, the error is logged and the method returns without any
			// dialog or login screen.
			userAuthType = getUserAuthType();
			success = true;
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		if (!success) {
			return ;
		}

		String message = null;

		switch (userAuthType) {
		case 1:
		{
			// サーバー接続
			if (Utils.isNetworkConnected(getApplicationContext())) {
				// The login bean is sent with an empty password; AuthTask runs asynchronously and
				// the method returns without reaching startLoginActivity.
				ServerLoginBean l = createServerLoginBean();
				l.setPwd("");
				new AuthTask(this, l, this, UA).execute(uri);
				return;
			} else {

				// Offline with isDiffDownloaded set, the overlay is hidden so the screen takes
				// taps again, and nothing else happens.
				if (PrefsHelper.getBoolean("isDiffDownloaded", false))
				{
					topImgDummy = (ImageView) findViewById(R.id.topImgDummy);
					topImgDummy.setVisibility(View.GONE);
					return;
				} else {
					message = getString(R.string.mid_00000013);
				}
			}
		}
			break;
		case 2:
			message = getString(R.string.mid_00000012);
			break;
		case 3:
			message = getString(R.string.mid_00000013);
			break;

		case 1000:
			// The same invalid-app dialog as in onActivityResult, added with
			// commitAllowingStateLoss; no login screen follows.
			String title = getLocalizedResourceString("C42");
			String msg = getLocalizedResourceString("C43");
			MessageDialogFragment dialog = MessageDialogFragment.newInstance(
					100, title, msg, getString(R.string.mid_10000000),
					2, getLocalizedResourceString("C27"), null, false);

			// ダイアログ表示
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(dialog, null);
			transaction.commitAllowingStateLoss();
			return;

		default:
			// Any other auth type returns without a message or login screen.
			return;
		}

		// Reached only from case 1 when offline without a downloaded update, and from cases 2 and
		// 3, each with its own message.
		this.startLoginActivity(false, message, false);
	}
}
