/*
 * Shows the open-source notice screen from its layout, with a localized header title and a hidden
 * next-button image.
 */
package com.garrebex.vlj_v_b1;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrebex.vlj_v_b1.common.BaseActivity;

public class OpenSourceActivity extends BaseActivity {

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opensource);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		final ImageView headerImgNext = (ImageView) findViewById(R.id.headerImgNext);
		// INVISIBLE hides the image but keeps its space in the header layout.
		headerImgNext.setVisibility(View.INVISIBLE);

		final TextView headerTxtTitle = (TextView) findViewById(R.id.headerTxtTitle);
		headerTxtTitle.setText(getLocalizedResourceString("328"));
	}

}
