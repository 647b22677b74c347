/*
 * Activity that hosts EzoeFeaturesFragment in the contentsFragment container. It passes the
 * fragment the language stored under "select_lang" in the "wordbook" preferences, falling back to
 * the Japanese language from LangConfCache. The header's next image is hidden, and the title is a
 * localized string.
 */
package com.garrebex.vlj_v_b1.ezoeshiki;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.feature.EzoeFeaturesFragment;
import app.lang.loader.LangConfCache;

import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.common.BaseActivity;

public class EzoeshikiFeatures extends BaseActivity {

	/* (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ezoeshiki_base);
		setHeader(R.drawable.toolbar, false, true, false, false, false,  0);
		ImageView img = (ImageView) findViewById(R.id.headerImgNext);
		// INVISIBLE keeps the image's space in the header, so the header layout does not shift.
		img.setVisibility(View.INVISIBLE);

		FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
    	// The fragment and its Bundle are built on every onCreate, but they are used only on the
    	// first creation.
    	Fragment fragment = new EzoeFeaturesFragment();
    	Bundle bundle = new Bundle();
    	String select_lang = getSharedPreferences("wordbook", MODE_PRIVATE).getString("select_lang", LangConfCache.getJapaneseLang().getLanguage());
    	bundle.putString("lang", select_lang);
    	fragment.setArguments(bundle);
       	// After a re-creation the FragmentManager restores the pages itself.
       	if (savedInstanceState == null) transaction.add(R.id.contentsFragment, fragment, "contentsFragment");
       	// When the activity is re-created, the transaction is committed empty.
       	transaction.commit();
       	TextView headerTitle = (TextView) findViewById(R.id.headerTxtTitle);
       	// The header title is looked up through BaseActivity's localized string table using the
       	// key "36".
       	headerTitle.setText(getLocalizedResourceString("36"));


	}

}
