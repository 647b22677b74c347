/*
 * Moves the pager one page back per click; FeaturePageChangeListener hides this arrow on the first
 * page.
 */
package app.feature;

import android.support.v4.view.ViewPager;
import android.view.View;

public class PrevPageClickListener implements View.OnClickListener {
	
	public PrevPageClickListener(EzoeFeaturesFragment fragment, ViewPager pager) {
		this.pager = pager;
	}
	
	public final ViewPager pager;
	
	@Override
	public void onClick(final View v) {
		
		pager.setCurrentItem(pager.getCurrentItem() - 1);
	}
	
}
