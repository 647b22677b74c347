/*
 * Login-button handler that collects the user id and password, closes the dialog and hands them to
 * the host's LoginCallback.
 */
package app.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.garrebex.vlj_v_b1.R;

public class LoginOkListener implements View.OnClickListener {
    private final LoginDialogFragment fragment;
    private final Dialog dialog;
    private final EditText userEditText;
    private final CheckBox savePasswordBox;

    public LoginOkListener(LoginDialogFragment fragment, Dialog dialog, EditText userEditText, CheckBox savePasswordBox) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.userEditText = userEditText;
        this.savePasswordBox = savePasswordBox;
    }

    @Override
    public void onClick(View view) {
        EditText passwordEditText = ((EditText) this.dialog.findViewById(R.id.loginPassEditText));
        String userId = this.userEditText.getText().toString();
        // Both values are read before dismiss. If the field was never touched, the password is
        // still the @ placeholder string.
        String password = passwordEditText.getText().toString();
        this.fragment.dismiss();
        // The last argument is passwordTouched, so the host can tell typed text from the
        // placeholder.
        LoginDialogFragment.getCallback(this.fragment).onLoginButtonOK(userId,
                password,
                this.savePasswordBox.isChecked(),
                this.fragment.passwordTouched);
    }
}
