/*
 * Activity that shows HtmlFragment loaded with the "URL" extra and intercepts every link tapped in
 * its WebView. A link's query is split into a file part and a title part. The title is decoded
 * from %uXXXX escapes and URL encoding, and the file part is put into a string resource template
 * to build a local path. That path and the title are passed to EzoeModalActivity.
 */
package com.garrebex.vlj_v_b1.ezoeshiki;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import app.feature.HtmlFragment;

import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.common.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class HTMLViewActivity extends BaseActivity {

	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ezoeshiki_base);
		setHeader(R.drawable.toolbar, false, true, false, false, false,  0);

		String url = getIntent().getStringExtra("URL");
		String title = getIntent().getStringExtra("TITLE");
		ImageView img = (ImageView) findViewById(R.id.headerImgNext);
		img.setVisibility(View.INVISIBLE);

		FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
    	Fragment fragment = new HtmlFragment();
    	Bundle bundle = new Bundle();
    	bundle.putString("URL", url);
    	fragment.setArguments(bundle);
       	// replace swaps in a new fragment on every onCreate, including after re-creation, unlike
       	// the guarded add in EzoeshikiFeatures.
       	transaction.replace(R.id.contentsFragment, fragment, "contentsFragment");
       	transaction.commit();
       	TextView headerTitle = (TextView) findViewById(R.id.headerTxtTitle);
       	headerTitle.setText(title);
	}

	@Override
	public void onResume() {
		super.onResume();
		FragmentManager fm = getSupportFragmentManager();
		// The fragment's view must already exist here, because its WebView is looked up through
		// getView().
		HtmlFragment htmlFragment = (HtmlFragment)fm.findFragmentById(R.id.contentsFragment);
		WebView wv = (WebView)htmlFragment.getView().findViewById(R.id.kindWebView);
		// リンク押下時はモーダル画面を開く
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				 // Example: for "x.html?p1&My%20Page", fileUrl is "p1" and title is "My%20Page".
				 // Only the first "?" and the first "&" after it are split on, so any later "&"
				 // stays in the title.
				 int startIndex = url.indexOf("?");
				 int endIndex = url.indexOf("&", startIndex);
				 String fileUrl = url.substring(startIndex+1, endIndex);
				 endIndex++;
				 String title = url.substring(endIndex, url.length());
				 // Turns each "%uXXXX" escape (JavaScript escape()) into its character, for example
				 // "%u3042" becomes the character U+3042, so URLDecoder only sees the UTF-8 byte escapes.
				 java.util.regex.Matcher m = java.util.regex.Pattern.compile("%u([0-9a-fA-F]{4})").matcher(title);
				 StringBuffer sb = new StringBuffer();
				 while (m.find()) m.appendReplacement(sb, java.util.regex.Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
				 title = m.appendTail(sb).toString();
				 // The resource is a format string that takes fileUrl and the package name as its
				 // two arguments.
				 String htmlfilePath = getString(R.string.ezoe_hinshi_joshi_detail , fileUrl, getApplicationContext().getPackageName());

				 try {
					// URLDecoder also turns "+" into a space. If decoding throws, the title keeps
					// its %u-converted but still URL-encoded form.
					title = URLDecoder.decode(title, "UTF8").toString();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

                   final String title2 = title;
                   final String htmlfilePath2 = htmlfilePath;

                   Intent i = new Intent(getApplicationContext(), EzoeModalActivity.class);
                   i.putExtra("URL", htmlfilePath2);
                   i.putExtra("TITLE", title2);
                   startActivity(i);

                   // Returning true stops the WebView from loading the link itself, so every link
                   // opens the modal instead.
                   return true;
			}
		});

	}

}
