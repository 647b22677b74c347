/*
 * Consumes back and search key presses on the spinner dialog so neither can close it; every other
 * key is passed on as unhandled.
 */
package app.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

public class SpareKeyListener implements DialogInterface.OnKeyListener {
	/**
	 * The host is not stored.
	 */
	public SpareKeyListener(ProgressSpinnerDialogFragment host) {
		
	}
	
	@Override
	public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
		switch (keyCode) {
			// 屏蔽返回按钮
			case KeyEvent.KEYCODE_BACK:
				return true;
			case KeyEvent.KEYCODE_SEARCH:
				return true;
			default:
				return false;
		}
	}
}
