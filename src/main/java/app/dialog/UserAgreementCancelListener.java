/*
 * Cancel handler for the user agreement dialog. It closes the Dialog it was built with, then calls
 * onUserAgreementCancel on the fragment's callback field.
 */
package app.dialog;

import android.app.Dialog;
import android.view.View;

public class UserAgreementCancelListener implements View.OnClickListener {
    private final UserAgreementDialogFragment fragment;
    private final Dialog dialog;

    public UserAgreementCancelListener(UserAgreementDialogFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
        UserAgreementDialogFragment.getCallback(this.fragment).onUserAgreementCancel();
    }
}
