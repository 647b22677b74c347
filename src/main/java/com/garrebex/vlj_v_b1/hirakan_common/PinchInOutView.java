package com.garrebex.vlj_v_b1.hirakan_common;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view that shows a picture file fitted to the view and zooms it with two fingers.
 */
public class PinchInOutView extends ImageView {
	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector detector;

	public PinchInOutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				// The first pinch starts from the fitted picture.
				if (getScaleType() != ScaleType.MATRIX) {
					matrix.set(getImageMatrix());
					setScaleType(ScaleType.MATRIX);
				}
				matrix.postScale(d.getScaleFactor(), d.getScaleFactor(), d.getFocusX(), d.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	/**
	 * Shows the picture at the absolute file path, fitted to the view.
	 */
	public void setImage(String path) {
		setScaleType(ScaleType.FIT_CENTER);
		setImageBitmap(BitmapFactory.decodeFile(path));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		detector.onTouchEvent(event);
		return true;
	}
}
