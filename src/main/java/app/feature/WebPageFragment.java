package app.feature;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garrebex.vlj_v_b1.R;

/**
 * The page path arrives through the constructor, so the lint check against non-default fragment
 * constructors is silenced.
 */
@SuppressLint("ValidFragment")
public class WebPageFragment extends Fragment {

	public String htmlFilePath = "";
	
	public WebPageFragment(String htmlFilePath){
		this.htmlFilePath = htmlFilePath;
	}

	// The FragmentManager re-creates the page through this after the screen is re-created; the
	// path comes back from the saved state.
	public WebPageFragment() {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("htmlFilePath", this.htmlFilePath);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (savedInstanceState != null) this.htmlFilePath = savedInstanceState.getString("htmlFilePath");
		final View rootView = inflater.inflate(R.layout.fragment_ezoe_feature, null);
		Log.v(a.a.b.k.n.a, "htmlfilePath : " + this.htmlFilePath);
		WebView webView = (WebView) rootView.findViewById(R.id.feature_webview);
		// JavaScript is on for the page, while both pinch and built-in zoom controls are off.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		webView.getSettings().setLoadWithOverviewMode(true);

		webView.getSettings().setUseWideViewPort(true);
		
		// ズーム機能はoffに
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setBuiltInZoomControls(false);

		webView.loadUrl("file:///" + this.htmlFilePath);
		return rootView;

	}

}
