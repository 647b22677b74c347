/*
 * When media playback finishes, calls HierarchyFragment.enableControls with the host fragment
 * given at construction.
 */
package app.feature;

import android.media.MediaPlayer;

public class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
	@Override
	public void onCompletion(final MediaPlayer mp) {
		HierarchyFragment.enableControls(this.host);
	}
	
	public final HierarchyFragment host;
	
	public PlaybackCompletionListener(final HierarchyFragment hierarchyFragment) {
		this.host = hierarchyFragment;
	}
}
