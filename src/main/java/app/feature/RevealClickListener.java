/*
 * On click, turns on autoplay for the host, enables its play and shuffle buttons, and hides the
 * image, button and layout passed to the constructor.
 */
package app.feature;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garrebex.vlj_common.view.FrameButtonPlus;

public class RevealClickListener implements View.OnClickListener {
	
	public final HierarchyFragment host;
	public final ImageView imageView;
	public final FrameButtonPlus button;
	public final FrameLayout layout;
	
	public RevealClickListener(final HierarchyFragment hierarchyFragment, final ImageView imageView, final FrameButtonPlus button,
			final FrameLayout layout) {
		this.host = hierarchyFragment;
		this.imageView = imageView;
		this.button = button;
		this.layout = layout;
		
	}
	
	@Override
	public void onClick(final View v) {
		HierarchyFragment.setAutoPlay(this.host, true);
		
		HierarchyFragment.getPlayButton(this.host).setEnabled(true);
		HierarchyFragment.getShuffleButton(this.host).setEnabled(true);
		
		// GONE rather than INVISIBLE, so these three views also stop taking layout space and no
		// longer receive clicks.
		this.imageView.setVisibility(View.GONE);
		this.button.setVisibility(View.GONE);
		this.layout.setVisibility(View.GONE);
	}
	
}
