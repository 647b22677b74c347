/*
 * Kanji detail screen built on HiraKanDetailActivity with the activity_hirakata_kanji layout and
 * mode 1. It hides the play and record controls, resets the per-item flash toggles, fills the
 * localized labels, and takes the kanji ID list and starting position from the launching intent.
 */
package com.garrebex.vlj_v_b1.kanji;

import android.os.Bundle;
import android.view.View;

import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.hirakan_common.HiraKanDetailActivity;

public class KanjiActivity extends HiraKanDetailActivity{

	public static final String KUNYOMI_TAGENGO = "kunyomi";
	public static final String ONYOMI_TAGENGO = "onyomi";
	public static final String TANGOREI_TAGENGO = "tangorei";
	public static final String SEARCH_TAGENGO = "search";
	public static final String CANCEL = "cancel";
	public static final String LANGUAGE = "language";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_hirakata_kanji, 1);
		// Clears the static toggles so choices from an earlier visit don't carry over to the same
		// positions.
		KanjiDetailUtils.clear();
		findViewById(R.id.wordImgPlay).setVisibility(View.GONE);
		findViewById(R.id.wordImgPlaySep).setVisibility(View.GONE);
		findViewById(R.id.wordImgRec).setVisibility(View.GONE);
		findViewById(R.id.wordImgRecSep).setVisibility(View.GONE);
	}

	@Override
	public void createViews() {
	}

	@Override
	public void setTagengo() {
		headerTxtTitle.setText(tagengo("273", "かんじしょうさい"));
		tagengoHashMap.put(KUNYOMI_TAGENGO, tagengo("275", "くんよみ"));
		tagengoHashMap.put(ONYOMI_TAGENGO, tagengo("274", "おんよみ"));
		tagengoHashMap.put(TANGOREI_TAGENGO, tagengo("262", "たんごれい"));
		// The string holds a %s placeholder for a String.format-style substitution.
		tagengoHashMap.put(SEARCH_TAGENGO, tagengo("277", "「%s」でけんさく"));
		tagengoHashMap.put(CANCEL, getLocalizedResourceString("15"));
		// Stored as "1" when the language preference is true and "0" otherwise.
		tagengoHashMap.put(LANGUAGE, getSPKeyValueBoolean("language")==true?"1":"0");

		tagengoHashMap.put("kakijyunLabel", tagengo("264", "かきじゅん"));
		tagengoHashMap.put("hitujyunLabel", tagengo("265", "ストローク"));
		tagengoHashMap.put("pointLabel", tagengo("266", "ちゅういてん"));
	}

	@Override
	public void dialogClose() {
		setShowDialog(false);
	}

	@Override
	public void setList() {
		list = this.getIntent().getStringArrayListExtra("kanjiIdList");
		// Defaults to 0 when the intent has no firstPosition; a missing kanjiIdList extra makes
		// list null.
		position = this.getIntent().getIntExtra("firstPosition", 0);
	}


}
