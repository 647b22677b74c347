package app.core.view;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * Wraps one drawable and dims it with disabledFilter while pressed or disabled. Gray 0x88 scales
 * each channel to 136/255, about 53%.
 */
public class DimStateDrawable extends LayerDrawable{
	
	
	/**
	 * When the drawable is in a disabled state should it apply the overlay.
	 */
	public boolean dimWhenDisabled = true;	
	/** The color filter to apply when the button is disabled or pressed */
	public ColorFilter disabledFilter = new LightingColorFilter(Color.GRAY, 0);
	
	public DimStateDrawable(Drawable drawable) {
		super(new Drawable[] { drawable });
	}
	
	@Override
	public boolean onStateChange(int[] state) {
		if (dimWhenDisabled) {
			boolean enabled = false;
			boolean pressed = false;
			
			for (int s : state) {
				if (s == android.R.attr.state_pressed) {
					pressed = true;
				}
				if (s == android.R.attr.state_enabled) {
					enabled = true;
				}
			}
			
			// Pressing re-enables the button, we want to dim the button while it
			// is held down
			if (!pressed && enabled) {
				setColorFilter(null);
			} else {
				// getColorFilter is overridden to return disabledFilter, so this applies the dim
				// filter instead of the current one.
				setColorFilter(getColorFilter());
			}

			invalidateSelf();
		}
		
		return super.onStateChange(state);
	}
	
	@Override
	public ColorFilter getColorFilter() {
		return disabledFilter;
	}
	
	@Override
	public boolean isStateful() {
		// Views push state changes only to stateful drawables, so without this onStateChange would
		// not run.
		return true;
	}
}
