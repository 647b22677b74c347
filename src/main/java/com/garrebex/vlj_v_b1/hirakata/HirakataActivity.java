/*
 * Detail screen that pages through hiragana and katakana entries and opens play and record dialogs
 * for the entry on screen. setList loads every id and finds the starting page from the
 * "hirakataId" extra, and setTagengo fills the labels. The play and record listeners look up the
 * current page's entry by id and selected language, then show PlayFragment or RecFragment; a
 * show-dialog flag, cleared by dialogClose, keeps only one dialog open at a time. On Android M and
 * later, recording first goes through PermissionActivity for RECORD_AUDIO, and its result either
 * opens the dialog, does nothing, or shows a message whose OK button opens the app settings.
 */
package com.garrebex.vlj_v_b1.hirakata;

import a.a.b.k.n;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.garrebex.vlj_common.activity.PermissionActivity;
import com.garrebex.vlj_v_b1.PlayFragment;
import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.RecFragment;
import com.garrebex.vlj_v_b1.dialog.PermissionMessageDialog;
import com.garrebex.vlj_v_b1.hirakan_common.HiraKanDetailActivity;
import com.garrebex.vlj_v_b1.hirakan_common.HiraKanHelper;
import com.garrebex.vlj_v_b1.hirakan_common.HiraKanUtils;
import app.core.util.PrefsHelper;
import app.lang.loader.LangConfCache;

import java.util.ArrayList;

public class HirakataActivity extends HiraKanDetailActivity implements PermissionMessageDialog.MessageDialogButtonListener {

	/* 言語 */
	public static final String LANGUAGE = "language";
	/* キャンセル */
	public static final String CANCEL = "cancel";
	/* ひらがな */
	public static final String HIRAGANA_TAGENGO = "hiragana";
	/* カタカナ */
	public static final String KATAKANA_TAGENGO = "katakana";
	/* もとのかんじ */
	public static final String MOTONOKANJI_TAGENGO = "motonokanji";
	/* ローマじよみ */
	public static final String ROMAJI_TAGENGO = "romaji";
	/* たんごれい */
	public static final String TANGOREI_TAGENGO = "tangorei";
	/* 「%s」でけんさく */
	public static final String SEARCH_TAGENGO = "search";
	/* パーミッションダイアログ */
	public static final int	REQUEST_CODE_PERMISSIONS	= 1111;

	@Override
	public void setList() {
		Intent intent = this.getIntent();
		String hirakataId = intent.getStringExtra("hirakataId");

		list = HiraganaHelper.getHirakataIdList(getApplicationContext());
		// position is -1 when the extra is missing or not found in the list.
		position = list.indexOf(hirakataId);
	}

	@Override
	public void setTagengo() {
		// Each label comes from tagengo with a numeric key and a default text, and is stored under
		// the matching constant name.
		headerTxtTitle.setText(tagengo("257", "ひらカタしょうさ2"));

		tagengoHashMap.put(KATAKANA_TAGENGO, tagengo("259", "カタカナ2"));

		tagengoHashMap.put(HIRAGANA_TAGENGO, tagengo("24", "ひらがな2"));

		tagengoHashMap.put(MOTONOKANJI_TAGENGO, tagengo("260", "もとのかんじ2"));

		tagengoHashMap.put(ROMAJI_TAGENGO, tagengo("261", "ローマじよみ2"));

		tagengoHashMap.put(TANGOREI_TAGENGO, tagengo("262", "たんごれい2"));

		tagengoHashMap.put(SEARCH_TAGENGO, tagengo("263", "「%s」でけんさく2"));

		// Stored as "1" or "0" because the map holds strings.
		tagengoHashMap.put(LANGUAGE, getSPKeyValueBoolean(LANGUAGE) ? "1" : "0");

		tagengoHashMap.put(CANCEL, getLocalizedResourceString("15"));

		tagengoHashMap.put("kakijyunLabel", tagengo("264", "かきじゅん2"));
		tagengoHashMap.put("hitujyunLabel", tagengo("265", "ストローク2"));
		tagengoHashMap.put("pointLabel"   , tagengo("266", "ちゅういてん2"));
	}

	class PlayClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The flag stops a second tap from opening another dialog; dialogClose clears it, and
			// so does a failed lookup.
			if (isShowDialog()) {
				return;
			}
			setShowDialog(true);

			try {
				// Uses the Japanese language when no selection has been saved.
				String selectLang = PrefsHelper.getString("select_lang", LangConfCache.getJapaneseLang().getLanguage());

				int nowPosition = pager.getCurrentItem();
				// The current pager page is used as an index into list, so pages and ids must be
				// in the same order; an index past the end is caught below.
				String hirakataId = list.get(nowPosition);

				HiraganaHelper.Hirakata hirakata = HiraganaHelper.getHirakata(getApplicationContext(), hirakataId, selectLang);

				String voiceFileName = hirakata.voice_file_name;

				Fragment fragment = new PlayFragment();

				Bundle args = new Bundle();
				args.putBoolean("LANGUAGE", getSPKeyValueBoolean(LANGUAGE));
				args.putString("VOICE_FILENAME", voiceFileName);
				args.putString("CANCEL_LABEL", getLocalizedResourceString("15"));
				fragment.setArguments(args);

				HiraKanUtils.showDialogFragment(getSupportFragmentManager(), fragment);

			} catch (IndexOutOfBoundsException e) {
				String message = "WordBookActivity.play() = " + e.getMessage();
				Log.e(n.a, message);
				// Clearing the flag lets the user tap again after a failed lookup.
				setShowDialog(false);
			}
		}
	}

	class RecClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			// Before M, permissions are granted at install time, so the dialog opens directly.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
				showRecDialog();
			} else {
				permissionCheck();
			}
		}
	}

	/**
	 * 録音ダイヤログ
	 */
	private void showRecDialog() {
		if (isShowDialog()) {
			return;
		}
		setShowDialog(true);

		try {
			String selectLang = PrefsHelper.getString("select_lang", LangConfCache.getJapaneseLang().getLanguage());

			int nowPosition = pager.getCurrentItem();
			String hirakataId = list.get(nowPosition);

			HiraganaHelper.Hirakata hirakata = HiraganaHelper.getHirakata(getApplicationContext(), hirakataId, selectLang);

			String voiceFileName = hirakata.voice_file_name;

			Fragment fragment = new RecFragment();

			Bundle args = new Bundle();
			args.putString("WORD_HIRAGANA", "");
			args.putBoolean("LANGUAGE", getSPKeyValueBoolean(LANGUAGE));
			args.putBoolean("ISLONG", false);
			args.putString("BASE_FILENAME", "");
			args.putString("VOICE_FILENAME", voiceFileName);
			// The image name is built from the entry id; for example, id 5 gives "5_h.png".
			args.putString("HIRAKATA_IMAGE_FILE_NAME", hirakata.id + "_h" + ".png");
			fragment.setArguments(args);

			HiraKanUtils.showDialogFragment(getSupportFragmentManager(), fragment);
		} catch (IndexOutOfBoundsException e) {
			String message = "WordBookActivity.record() = " + e.getMessage();
			Log.e(n.a, message);
			setShowDialog(false);
		}

	}

	@Override
	public void dialogClose() {
		setShowDialog(false);
	}

	@SuppressLint("MissingSuperCall")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The flag starts false so the first tap can open a dialog.
		setShowDialog(false);

		super.onCreate(savedInstanceState, R.layout.activity_hirakata_kanji, 0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Closes the shared HiraKanHelper database only if it is still open when the screen is
		// destroyed.
		if (HiraKanHelper.isOpenDB()) {
			HiraKanHelper.closeDB();
		}
	}

	/**
	 * 初期処理
	 */
	@Override
	public void createViews() {
		ImageView playImg = (ImageView) findViewById(R.id.wordImgPlay);
		playImg.setOnClickListener(new PlayClickListener());

		ImageView recImg = (ImageView) findViewById(R.id.wordImgRec);
		recImg.setOnClickListener(new RecClickListener());
	}

	private void permissionCheck() {
		Intent intent = new Intent(getApplicationContext(), PermissionActivity.class);
		ArrayList<String> permission = new ArrayList<String>();
		permission.add(Manifest.permission.RECORD_AUDIO);
		intent.putExtra("permissions", permission);
		// The result comes back to onActivityResult under REQUEST_CODE_PERMISSIONS.
		startActivityForResult(intent, REQUEST_CODE_PERMISSIONS);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUEST_CODE_PERMISSIONS:
			// A result without this extra is ignored; the key must match the one
			// PermissionActivity writes.
			if (data.hasExtra("permisson_result")) {
				PermissionActivity.PermissionResult result = (PermissionActivity.PermissionResult)data.getSerializableExtra("permisson_result");
				// 0 opens the record dialog, 1 does nothing, and 2 shows a message whose OK button
				// leads to the settings page.
				switch (result.result) {
				case 0:
					// 許可済み
					showRecDialog();
					break;
				case 1:
					// 許可されていない
					break;
				case 2:
					// 永続的に拒否した場合
					String 	text 		= getLocalizedResourceString("280");
					String 	subText 	= getLocalizedResourceString("281");
					String 	tLanguage	= getLocalizedResourceString("183");

					// Uses the English text when the localized sub text is empty.
					if (TextUtils.isEmpty(subText)) {
						subText = getLocalizedResourceString("281", "en");
					}
					// This activity receives the dialog's button presses through
					// onMessageDialogButtonOK and onMessageDialogButtonCancel.
					PermissionMessageDialog dialog = PermissionMessageDialog.newInstance(text, subText, 1, tLanguage, "");
					FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
					transaction.add(dialog, null);
					transaction.commit();
					break;
				}
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void openSettings() {
		// Opens this app's page in the system settings, where a permanently denied permission can
		// be granted again.
		Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", getPackageName(), null);
		intent.setData(uri);
		startActivity(intent);
	}

	@Override
	public void onMessageDialogButtonOK(int which) {
		openSettings();
	}

	@Override
	public void onMessageDialogButtonCancel(int which) {
		// do nothing
	}
}
