/*
 * Shows a menu screen: onCreate places EzoeMenuFragment into the content area with the language
 * flag and localized labels as arguments, and sets the header title. The public handlers open
 * EzoeshikiFeatures, HierarchicalStructure, or HTMLViewActivity with a URL built from the saved
 * language code and the package name.
 */
package com.garrebex.vlj_v_b1;

import android.support.v4.app.FragmentTransaction;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.feature.EzoeMenuFragment;
import app.lang.loader.LangConfCache;

import com.garrebex.vlj_v_b1.common.BaseActivity;
import com.garrebex.vlj_v_b1.ezoeshiki.EzoeshikiFeatures;
import com.garrebex.vlj_v_b1.ezoeshiki.HTMLViewActivity;
import com.garrebex.vlj_v_b1.ezoeshiki.HierarchicalStructure;

public class EzoeshikiMenuActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ezoeshikim_menu);
		setVolumeControlStream( AudioManager.STREAM_MUSIC);

		// ヘダー共通化
		ImageView imgNext = (ImageView)findViewById(R.id.headerImgNext);
		// The header's next arrow is hidden; INVISIBLE keeps its space in the layout.
		imgNext.setVisibility(View.INVISIBLE);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		Fragment fragment = new EzoeMenuFragment();
		Bundle args = new Bundle();
		// Passes the language flag and five localized labels as fragment arguments, which the
		// framework keeps with the fragment across recreation.
		args.putBoolean("isSelectedJapanese", isSelectedJapanese());
		args.putString("ezoeshikiCenter", getLocalizedResourceString("31"));
		args.putString("ezoeshikiFeatures", getLocalizedResourceString("32"));
		args.putString("kindOfPartOfSpeech", getLocalizedResourceString("33"));
		args.putString("typeOfParticle", getLocalizedResourceString("34"));
		args.putString("hierarchicalStructure", getLocalizedResourceString("35"));
		fragment.setArguments(args);
		// Put under the tag "contentsFragment" into R.id.contentsFragment, in place of one restored there.
		transaction.replace(R.id.contentsFragment, fragment, "contentsFragment");
		transaction.commit();

		TextView tv = (TextView)findViewById(R.id.headerTxtTitle);
		tv.setText(getLocalizedResourceString("30"));
	}

	@Override
	public void onClickBackBtn(View v) {
		finish();
		finish(); // 2回やる
	}


	// ---------------------------------------------------------------------------------------//
	//  private method
	// ---------------------------------------------------------------------------------------//
	/**
	 * 保存された言語設定を取得する。無い場合は既定の言語を返す
	 */
	private String getSelectLang(){
		// Reads select_lang from the private wordbook preferences; when absent, the language code
		// of LangConfCache's Japanese entry is used.
		SharedPreferences sp = getSharedPreferences("wordbook",MODE_PRIVATE);
		//言語設定
		String selectLang = sp.getString("select_lang", LangConfCache.getJapaneseLang().getLanguage());
		return selectLang;

	}

	// ---------------------------------------------------------------------------------------//
	//  public method (button 遷移)
	// ---------------------------------------------------------------------------------------//

	public void ezoeshikiFeatures(View v) {
		Intent intent = new Intent(this, EzoeshikiFeatures.class);
		startActivity(intent);
	}


	public void kindOfPartOfSpeech(View v) {
		String selectLang = getSelectLang();
		// The string resource is formatted with the language code and the package name as its two
		// arguments, and the result is opened as URL in HTMLViewActivity under a localized title.
		String url = getString(R.string.hinshiIchiran,selectLang,getPackageName());
		Intent intent = new Intent(this, HTMLViewActivity.class);
		intent.putExtra("URL", url);
		intent.putExtra("TITLE", getLocalizedResourceString("37"));
		startActivity(intent);
	}

	public void typeOfParticle(View v) {
		String selectLang = getSelectLang();
		// Same as kindOfPartOfSpeech but with the joshiIchiran resource and title key 38.
		String url = getString(R.string.joshiIchiran,selectLang,getPackageName());
		Intent intent = new Intent(this, HTMLViewActivity.class);
		intent.putExtra("URL", url);
		intent.putExtra("TITLE", getLocalizedResourceString("38"));
		startActivity(intent);
	}


	public void hierarchicalStructure(View v) {
		Intent intent = new Intent(this, HierarchicalStructure.class);
		startActivity(intent);
	}

}
