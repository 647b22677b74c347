/*
 * Handles the first button of a message dialog: it dismisses the dialog when dismissOnClick is
 * set, then calls onMessageDialogButtonOK on the fragment's listener with the fragment's request
 * id.
 */
package app.dialog;

import android.app.Dialog;
import android.view.View;

public class MessageOkListener implements android.view.View.OnClickListener {
	public MessageOkListener(MessageDialogFragment host, boolean isCancel, Dialog dialog) {
		this.fragment = host;
		this.dismissOnClick = isCancel;
		this.dialog = dialog;
	}
	
	public final MessageDialogFragment fragment;
	public final boolean dismissOnClick;
	public final Dialog dialog;
	
	@Override
	public void onClick(final View button1) {
		if (dismissOnClick) {
			dialog.dismiss();
		}
		
		MessageDialogFragment.getListener(fragment).onMessageDialogButtonOK(MessageDialogFragment.getRequestId(fragment));
	}
}
