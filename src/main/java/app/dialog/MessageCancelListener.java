/*
 * Handles the second button of a message dialog: it dismisses the dialog when dismissOnCancel is
 * set, then reports the cancel to the fragment's listener with the fragment's request id.
 */
package app.dialog;

import android.app.Dialog;
import android.view.View;

public class MessageCancelListener implements android.view.View.OnClickListener {
	public MessageCancelListener(MessageDialogFragment host, boolean isCancel, Dialog dialog) {
		this.fragment = host;
		this.dismissOnCancel = isCancel;
		this.dialog = dialog;
	}
	
	public final MessageDialogFragment fragment;
	public final boolean dismissOnCancel;
	public final Dialog dialog;
	
	@Override
	public void onClick(final View button2) {
		// When this is false, the dialog stays on screen after the callback.
		if (dismissOnCancel) {
			dialog.dismiss();
		}
		
		MessageDialogFragment.getListener(fragment).onMessageDialogButtonCancel(MessageDialogFragment.getRequestId(fragment));
	}
}
