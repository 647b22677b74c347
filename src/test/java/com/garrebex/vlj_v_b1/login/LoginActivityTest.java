/*
 * Robolectric tests start LoginActivity directly by intent; open builds it with TestSupport.start.
 * A wrong password shows the two failure labels, leaves the activity open and stores no login
 * flag, and the back key finishes it with RESULT_CANCELED.
 */
package com.garrebex.vlj_v_b1.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The local password screen, which nothing starts, opened by intent. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void aWrongPasswordIsRefused() {
        LoginActivity a = open();
        // Mode 0 is MODE_PRIVATE, the same preferences file the screen writes its login flag to.
        SharedPreferences prefs = a.getSharedPreferences("wordbook", 0);
        EditText field = a.findViewById(R.id.loginEditText);
        field.setText("wrong");
        a.findViewById(R.id.loginBtn).performClick();
        assertEquals(a.getString(R.string.loginFail), ((TextView) a.findViewById(R.id.loginTxtLabel)).getText());
        assertEquals(a.getString(R.string.loginFailE), ((TextView) a.findViewById(R.id.loginTxtSubLabel)).getText());
        assertFalse(a.isFinishing());
        // The default is false, so the check passes whether the key is absent or stored false.
        assertFalse(prefs.getBoolean("login", false));
    }

    @Test
    public void backCancels() {
        LoginActivity a = open();
        // onKeyDown is called directly with a back key down event.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    private static LoginActivity open() {
        return TestSupport.start(Robolectric.buildActivity(LoginActivity.class,
                new Intent(TestSupport.context(), LoginActivity.class)));
    }
}
