/*
 * Re-evaluates the login button after each password edit, enabling it only when both the user id
 * and the password are non-empty; the fragment argument is not kept.
 */
package app.dialog;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

public class LoginPasswordTextWatcher implements TextWatcher {
    private final EditText userEditText;
    private final TextView loginButton;

    public LoginPasswordTextWatcher(LoginDialogFragment fragment, EditText userEditText, TextView loginButton) {
        this.userEditText = userEditText;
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
        String currentUserText = this.userEditText.getText().toString();
        // The clearing done by the touch listener also arrives here, so touching the field
        // disables the button until a password is typed.
        String currentPasswordText = editable.toString();
        boolean isEnabled = !TextUtils.isEmpty(currentUserText) && !TextUtils.isEmpty(currentPasswordText);
        this.loginButton.setEnabled(isEnabled);
    }
}
