/*
 * Clears the password field and sets the fragment's passwordTouched on touch, so the placeholder
 * characters give way to typed text.
 */
package app.dialog;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class LoginPasswordTouchListener implements View.OnTouchListener {
    private final LoginDialogFragment fragment;
    private final EditText passwordEditText;

    public LoginPasswordTouchListener(LoginDialogFragment fragment, EditText passwordEditText) {
        this.fragment = fragment;
        this.passwordEditText = passwordEditText;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        this.passwordEditText.setText("");
        this.fragment.passwordTouched = true;
        // Runs for each touch event, so a later touch also erases typed text. Returning false
        // leaves the event unconsumed, and the EditText still handles it.
        return false;
    }
}
