/*
 * Consumes Back and Search presses on the user agreement dialog by returning true, so Back cannot
 * close it; the fragment argument is ignored.
 */
package app.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

public class UserAgreementKeyListener implements DialogInterface.OnKeyListener {
    public UserAgreementKeyListener(UserAgreementDialogFragment fragment) {
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        } else {
            return false;
        }
    }
}
