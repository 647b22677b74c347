/*
 * Activity that hosts HierarchyFragment and passes it four localized strings plus a language
 * limited to "ja" or "en". On the first window-focus change, when the fragment's views have been
 * laid out, it reads the tops of three of the fragment's image views. It stores their differences
 * in the fragment's fields and sets isStarted, so the measurement happens once per fragment.
 */
package com.garrebex.vlj_v_b1.ezoeshiki;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import app.feature.HierarchyFragment;
import app.lang.loader.LangConfCache;

import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.common.BaseActivity;

public class HierarchicalStructure extends BaseActivity {

	/**
	 * Assigned in onCreate and read in onWindowFocusChanged, which relies on it being non-null by
	 * then.
	 */
	public HierarchyFragment fragment;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ezoeshiki_base);
		setHeader(R.drawable.toolbar, false, true, false, false, false, 0);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		fragment = new HierarchyFragment();
		Bundle bundle = new Bundle();
		bundle.putString("baloonText", getLocalizedResourceString("129"));
		bundle.putString("strBtnTry",getLocalizedResourceString("130"));
		bundle.putString("strTxt", getLocalizedResourceString("131"));
		bundle.putString("translation" ,getLocalizedResourceString("135"));
		bundle.putString("lang", getSelectLang());
		fragment.setArguments(bundle);
		// replace installs a new fragment each time, so the field always refers to the fragment
		// that was just added.
		transaction.replace(R.id.contentsFragment, fragment, "contentsFragment");
		transaction.commit();
		TextView headerTitle = (TextView) findViewById(R.id.headerTxtTitle);
		headerTitle.setText(getLocalizedResourceString("39"));

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// onWindowFocusChanged runs after the first layout pass, so getTop returns real positions
		// here rather than 0.
		if(!fragment.isStarted){
			// Example: with tops of 100 for image1, 200 for image2 and 300 for image3, the offsets
			// are Loc0 = 201, Loc1 = 100, UnderLoc0 = -200 and Loc2 = -101.
			fragment.mTopImageLoc0 = fragment.mTopImage3.getTop() - fragment.mTopImage1.getTop() + 1;
			fragment.mTopImageLoc1 = fragment.mTopImage3.getTop() - fragment.mTopImage2.getTop();
			fragment.mUnderImageLoc0 = fragment.mTopImage1.getTop() - fragment.mTopImage3.getTop();
			fragment.mTopImageLoc2 = fragment.mTopImage1.getTop() - fragment.mTopImage2.getTop() - 1 ;
			// Later focus changes, such as returning from another window, keep the first
			// measurement.
			fragment.isStarted = true;
		}
	}

	private String getSelectLang()
	{
		// 言語選択(SharedPreferencesを取得)
		SharedPreferences pref = getSharedPreferences("wordbook",
						MODE_PRIVATE);

		// The fallback is the language code of LangConfCache's Japanese entry.
		String select_lang = pref.getString("select_lang", LangConfCache.getJapaneseLang().getLanguage());

		// ja,en以外は"en"へマッピングする
		if (("ja".equals(select_lang)) ||
			("en".equals(select_lang))) {
		} else {
			// Any other stored code, for example "fr", is passed to the fragment as "en".
			select_lang = "en";
		}

		return select_lang;
	}

}
