/*
 * When a view's animation ends, lays the view out at the stored left and top while keeping its
 * current width and height, then removes the animation from the view.
 */
package app.feature;

import android.view.View;
import android.view.animation.Animation;

public class AnimationLayoutListener implements Animation.AnimationListener {
	
	public final View view;
	public final int left;
	public final int top;
	
	public AnimationLayoutListener(final HierarchyFragment hierarchyFragment, final View view, final int left, final int top) {
		this.view = view;
		this.left = left;
		this.top = top;
	}
	
	@Override
	public void onAnimationEnd(final Animation animation) {
		// For example, left 100 and top 50 on a 200 by 80 view give a layout of 100,50 to 300,130.
		this.view.layout(this.left, this.top, this.left + this.view.getWidth(), this.top + this.view.getHeight());
		this.view.setAnimation(null);
	}
	
	@Override
	public void onAnimationRepeat(final Animation animation) {
		
	}
	
	@Override
	public void onAnimationStart(final Animation animation) {
		
	}
}
