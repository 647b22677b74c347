/*
 * Gates the app behind a password: the entry is hashed with SHA-512 and compared with the stored
 * hex digest pd. On a match, a login id from LoginUtil is saved with a login flag in the
 * "wordbook" preferences, and the activity finishes with RESULT_OK. A mismatch only changes the
 * labels to failure text. The back key finishes with RESULT_CANCELED, so the caller can tell a
 * login from a cancel.
 */
package com.garrebex.vlj_v_b1.login;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garrebex.vlj_v_b1.R;
import com.google.common.hash.Hashing;

import java.nio.charset.StandardCharsets;

public class LoginActivity extends Activity {

    /** SHA-512 of the password, as lowercase hex; the password itself is not kept in the code. */
    public static final String pd =
            "a8f32ce808cf4529e0d960831fb8ddbac1eaada8262deca8d1c07f0c90d3bcba"
                    + "65e02de2c57540659a847a978b6918186b9463f5df783f2bd0da172bb4368001";

    /**
     * pref and editor are set only after a successful match, so they stay null until the first
     * successful login.
     */
    public SharedPreferences pref;
    public SharedPreferences.Editor editor;
    public EditText loginEditText;
    public TextView loginTxtLabel;
    public TextView loginTxtSubLabel;

    private void initialize() {
        setContentView(R.layout.activity_login);

        Button loginBtn = findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(
                new View.OnClickListener() {
                    // The flag lives on the listener and is never reset, so once a correct entry
                    // sets it, later clicks succeed even if the text has changed.
                    public boolean flg = false;

                    @Override
                    public void onClick(View v) {
                        // The text is encoded as UTF-8 before hashing, and Guava's
                        // HashCode.toString yields lowercase hex, the same form as pd, so a plain
                        // equals comparison works.
                        if (Hashing.sha512().hashString(loginEditText.getText().toString(),
                                StandardCharsets.UTF_8).toString().equals(pd)) {
                            flg = true;
                        }

                        if (flg) {
                            String loginId =
                                    LoginUtil.createLoginId(getApplicationContext());
                            pref = getSharedPreferences("wordbook", MODE_PRIVATE);
                            editor = pref.edit();
                            editor.putBoolean("login", true);
                            editor.putString("id", loginId);
                            // commit writes synchronously, so the login flag and id are stored
                            // before the result is set and the activity finishes.
                            editor.commit();

                            // The caller gets RESULT_OK with no intent data; the login id is
                            // passed on only through the preferences.
                            setResult(RESULT_OK, null);
                            finish();

                        } else {
                            loginTxtLabel.setText(R.string.loginFail);
                            loginTxtSubLabel.setText(R.string.loginFailE);
                        }
                    }
                });

        // These fields are assigned after the listener is registered, which works because the
        // listener reads them only at click time, after initialize has returned.
        loginEditText = findViewById(R.id.loginEditText);
        InputFilter[] filterArray = new InputFilter[1];
        // Limits the field to 20 characters, so a longer password cannot be entered.
        filterArray[0] = new InputFilter.LengthFilter(20);
        loginEditText.setFilters(filterArray);

        loginTxtLabel = findViewById(R.id.loginTxtLabel);
        loginTxtSubLabel = findViewById(R.id.loginTxtSubLabel);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initialize();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key sets RESULT_CANCELED and consumes the event; any other key returns false
        // without calling super, so the base Activity does not handle it here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED, null);
            this.finish();
            return true;
        }
        return false;
    }

}
