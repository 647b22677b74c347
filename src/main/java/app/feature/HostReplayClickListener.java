/*
 * A click when the host is idle refreshes its images, then advances a frame through
 * SourceDelayRunnable; clicks at other times are ignored.
 */
package app.feature;

import android.view.View;

public class HostReplayClickListener implements View.OnClickListener {
	
	public final HierarchyFragment host;
	
	public HostReplayClickListener(final HierarchyFragment fragment) {
		this.host = fragment;
	}
	
	@Override
	public void onClick(final View v) {
		if (HierarchyFragment.isIdle(this.host)) {
			HierarchyFragment.refreshImages(this.host);
			new Thread(new SourceDelayRunnable(HostReplayClickListener.this)).start();
		}
	}
}
