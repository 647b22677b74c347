/*
 * Counterpart of the password watcher for the user id field: after each edit, the login button is
 * enabled only when both fields are non-empty.
 */
package app.dialog;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

public class LoginUserTextWatcher implements TextWatcher {
    private final EditText passwordEditText;
    private final TextView loginButton;

    public LoginUserTextWatcher(LoginDialogFragment fragment, EditText passwordEditText, TextView loginButton) {
        this.passwordEditText = passwordEditText;
        this.loginButton = loginButton;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String currentUserText = editable.toString();
        String currentPasswordText = this.passwordEditText.getText().toString();
        // An empty user id disables the button even while the password field still holds the
        // placeholder characters; the fragment argument is not kept.
        boolean isEnabled = !TextUtils.isEmpty(currentUserText) && !TextUtils.isEmpty(currentPasswordText);
        this.loginButton.setEnabled(isEnabled);
    }
}
