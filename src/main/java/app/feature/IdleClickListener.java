/*
 * Click listener whose click handler and constructor both do nothing.
 */
package app.feature;

import android.view.View;

public class IdleClickListener implements View.OnClickListener {
	@Override
	public void onClick(final View v) {
		
	}
	
	public IdleClickListener(final HierarchyFragment hierarchyFragment) {
		
	}
}
