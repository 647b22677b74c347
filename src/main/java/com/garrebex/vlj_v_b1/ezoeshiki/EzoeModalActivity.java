/*
 * Full-screen activity that loads a local file into a WebView with JavaScript enabled. The header
 * shows the "TITLE" extra, and the file path comes from the "URL" extra. HTMLViewActivity starts
 * it when a link is tapped. Both the close image and the back key finish it with the same downward
 * transition.
 */
package com.garrebex.vlj_v_b1.ezoeshiki;

import a.a.b.k.n;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.common.BaseActivity;

/**
 * 品詞の種別が表示されるActivityクラス
 */

public class EzoeModalActivity extends BaseActivity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ezoe_modal);
		initialize();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initializeWebView(String htmlfilePath) {
		WebView wv = (WebView)findViewById(R.id.ezoeModalWebView);
		// Logs the path under the tag n.a before anything is loaded.
		Log.v(n.a, "htmlfilePath : " + htmlfilePath);
		WebSettings websettings = wv.getSettings();
		websettings.setJavaScriptEnabled(true);
		wv.setScrollBarStyle(android.view.View.SCROLLBARS_INSIDE_OVERLAY);

		// 縮小表示
		wv.getSettings().setLoadWithOverviewMode(true);
		// 幅にあわせる
		wv.getSettings().setUseWideViewPort(true);
		wv.loadUrl("file:///" + htmlfilePath);
	}

	private void initialize() {
		Intent i = getIntent();
		String title = i.getStringExtra("TITLE");
		String url = i.getStringExtra("URL");
		initializeHeader(title);
		// The header is set up before the WebView loads, and the close button is wired last.
		initializeWebView(url);
		initializeButton();

	}
	private void initializeButton() {
		ImageView img = (ImageView)findViewById(R.id.ezoeModalImgClose);
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
	            finish();
	            // Calling overridePendingTransition right after finish applies the downward
	            // animation to this exit.
	            overridePendingTransition(R.anim.activity_down_enter, R.anim.activity_down_exit);
			}
		});

	}

	private void initializeHeader(String title) {
	    setHeader(0, false, false, false, false, false, 0);
        TextView headerTitle = (TextView) findViewById(R.id.headerTxtTitle);
        headerTitle.setText(title);
	}

	// -----------------------------------
	// onKeyDown
	//  : キー押下のイベントを検知
	//  : 押下されたのが BACK キーの場合のみ処理を行なう
	// -----------------------------------
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if(keyCode == KeyEvent.KEYCODE_BACK){
			// The close button path does not call setResult, so both ways of closing leave the
			// default RESULT_CANCELED.
			setResult(RESULT_CANCELED,null);	// 親アクティビティに対する戻り値をセット
			finish();
	        overridePendingTransition(R.anim.activity_down_enter, R.anim.activity_down_exit);
			return true;
		}
		// KeyEvent.KEYCODE_BACK 以外のキー押下をハンドルする場合は，この下にelse ifで加える
		else{
			// Returning false lets the system handle every other key.
			return false;
			// falseを返した場合，ネイティブの処理に戻る
		}
	}

}
