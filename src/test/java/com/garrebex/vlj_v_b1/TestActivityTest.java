/*
 * Opens TestActivity straight from an intent and checks its save button. The field shows the saved
 * dummyScore. A value over 100 is refused with a toast and the screen stays open, while 100 is
 * saved and closes it. firstStart() runs first so the app's setup exists before the activity
 * starts.
 */
package com.garrebex.vlj_v_b1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import app.core.util.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The debug score screen, which nothing starts, opened by intent. */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void savesAScoreUpToAHundredAndRefusesMore() {
        TestSupport.connectNetwork(false);
        TestSupport.firstStart();
        // A preset of 70 lets the test see that the refused 101 leaves the stored value unchanged.
        PrefsHelper.putString2("dummyScore", "70");
        TestActivity a = TestSupport.start(Robolectric.buildActivity(TestActivity.class,
                new Intent(TestSupport.context(), TestActivity.class)));
        EditText field = a.findViewById(R.id.editText);
        assertEquals("70", field.getText().toString());
        field.setText("101");
        save(a);
        assertFalse(a.isFinishing());
        // 101 is the smallest refused value; 100 being accepted below shows the limit is
        // inclusive.
        assertEquals("は？", ShadowToast.getTextOfLatestToast());
        assertEquals("70", PrefsHelper.getString("dummyScore", null));
        field.setText("100");
        save(a);
        assertTrue(a.isFinishing());
        assertEquals("100", PrefsHelper.getString("dummyScore", null));
    }

    /** The layout's button bound to save(). */
    private static void save(TestActivity a) {
        // The button is found by position: the content root's first child is the page, and its
        // second child (index 1) is the button. Reordering the layout breaks this.
        ViewGroup page = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        page.getChildAt(1).performClick();
    }
}
