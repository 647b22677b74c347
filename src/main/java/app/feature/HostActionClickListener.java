/*
 * Forwards each click to HierarchyFragment.playTutorial with the host fragment given at
 * construction.
 */
package app.feature;

import android.view.View;

public class HostActionClickListener implements View.OnClickListener {
	
    public final HierarchyFragment host;
    
    public HostActionClickListener(final HierarchyFragment fragment) {
	   this.host = fragment;
    }
    
	@Override
	public void onClick(View v) {
		HierarchyFragment.playTutorial(this.host);
	}
}
