/*
 * Accept handler: it records USER_AGREEMENT as true through PrefsHelper, closes the dialog and
 * then calls onUserAgreementOK on the fragment's callback.
 */
package app.dialog;

import android.app.Dialog;
import android.view.View;

import app.core.util.PrefsHelper;

public class UserAgreementOkListener implements View.OnClickListener {
    private final UserAgreementDialogFragment fragment;
    private final Dialog dialog;

    public UserAgreementOkListener(UserAgreementDialogFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Stored before the dialog is dismissed and the host notified, so the flag is already
        // saved when the callback runs.
        PrefsHelper.putBoolean2("USER_AGREEMENT", true);
        this.dialog.dismiss();
        UserAgreementDialogFragment.getCallback(this.fragment).onUserAgreementOK();
    }
}
