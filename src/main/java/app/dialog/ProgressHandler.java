/*
 * On its creator's looper thread, writes the static counter text from a message's "progress" value
 * and the fragment's max; for example, progress 4 with max 10 gives "(4 / 10)".
 */
package app.dialog;

import android.os.Handler;
import android.os.Message;

public class ProgressHandler extends Handler {
	public ProgressHandler(ProgressDialogFragment fragment) {
		super();
		this.dialog = fragment;
	}
	
	public final ProgressDialogFragment dialog;
	
	@Override
	public void handleMessage(final Message msg) {
		final int progress = msg.getData().getInt("progress");
		ProgressDialogFragment.progressTextView.setText("(" + progress + " / " + ProgressDialogFragment.getMax(dialog) + ")");
	}
}
