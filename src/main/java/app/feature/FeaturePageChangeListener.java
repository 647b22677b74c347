/*
 * Keeps the previous and next arrows in step with the pager, and reloads the current page when a
 * swipe settles. Index 0 hides the previous arrow. Index 6, the seventh and last page that
 * EzoeFeaturesFragment adds, hides the next arrow, and every other page shows both.
 * onPageScrollStateChanged also loads the current page's path from the fragment's page list into
 * that page's WebView.
 */
package app.feature;

import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.garrebex.vlj_v_b1.R;

import java.io.File;

public class FeaturePageChangeListener implements ViewPager.OnPageChangeListener {
	
	@Override
	public void onPageScrolled(final int arg0, final float arg1, final int arg2) {
		//現在のページ番号を取得
		final int currentItem = pager.getCurrentItem();
		ImageView imgPrev = (ImageView) rootView.findViewById(R.id.featureImgPrev);
		ImageView imgNext = (ImageView) rootView.findViewById(R.id.featureImgNext);
		// Only the last page returns early, because it is the only case that hides the next arrow;
		// every other case falls through to show it.
		if(0 == currentItem) {
			imgPrev.setVisibility(View.INVISIBLE);
		} else if(6 == currentItem){
			imgPrev.setVisibility(View.VISIBLE);
			imgNext.setVisibility(View.INVISIBLE);
			return;
		} else {
			imgPrev.setVisibility(View.VISIBLE);
		}
		imgNext.setVisibility(View.VISIBLE);
	}

	public FeaturePageChangeListener(EzoeFeaturesFragment fragment, ViewPager pager, View rootView) {
		this.fragment = fragment;
		this.pager = pager;
		this.rootView = rootView;
	}
	
	public final EzoeFeaturesFragment fragment;
	public final ViewPager pager;
	public final View rootView;
	
	@Override
	public void onPageScrollStateChanged(final int state) {
		// Acts only in the settling state, when the pager is moving to its final page after the
		// finger lifts.
		if (state == ViewPager.SCROLL_STATE_SETTLING) {
			//現在のページ番号を取得
			int currentItem = pager.getCurrentItem();
			ImageView imgPrev = (ImageView) rootView.findViewById(R.id.featureImgPrev);
			ImageView imgNext = (ImageView) rootView.findViewById(R.id.featureImgNext);
			if(0 == currentItem) {
				imgPrev.setVisibility(View.INVISIBLE);
				imgNext.setVisibility(View.VISIBLE);
			} else if(6 == currentItem){
				imgPrev.setVisibility(View.VISIBLE);
				imgNext.setVisibility(View.INVISIBLE);
			} else {
				imgPrev.setVisibility(View.VISIBLE);
				imgNext.setVisibility(View.VISIBLE);
			}
			// The WebView of the current page (the pager's first WebView belongs to whichever page
			// it created first).
			WebView webView = (WebView) ((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, currentItem)).getView().findViewById(R.id.feature_webview);
			// getView() is null until the page's view has been created, so this line needs the
			// current page already built.
			webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		
			File htmlfilePath = new File((String) EzoeFeaturesFragment.getPages(fragment).get(currentItem));
			Log.v(a.a.b.k.n.a, "htmlfilePath : " + htmlfilePath.toString());
			webView.loadUrl("file:///" + htmlfilePath);
		}
	}
	
	@Override
	public void onPageSelected(final int position) {

	}

}
