/*
 * Consumes Back and Search presses on the login dialog by returning true and lets other keys
 * through; the fragment argument is unused.
 */
package app.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

public class LoginKeyListener implements DialogInterface.OnKeyListener {
    public LoginKeyListener(LoginDialogFragment fragment) {
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        } else {
            return false;
        }
    }
}
