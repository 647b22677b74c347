/*
 * Cancel-button handler for the login dialog. It dismisses the dialog, then passes the auth type
 * the dialog was opened with to onLoginButtonCancel.
 */
package app.dialog;

import android.view.View;

public class LoginCancelListener implements View.OnClickListener {
    private final LoginDialogFragment fragment;
    private final int authType;

    public LoginCancelListener(LoginDialogFragment fragment, int authType) {
        this.fragment = fragment;
        this.authType = authType;
    }

    @Override
    public void onClick(View view) {
        this.fragment.dismiss();
        LoginDialogFragment.getCallback(this.fragment).onLoginButtonCancel(this.authType);
    }
}
