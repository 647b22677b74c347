/*
 * A Robolectric test opens each of five WordBook pages by intent and checks the same three paths
 * on each. The header's next button and the page's return button each start CardActivity with
 * CLEAR_TOP, leaving the page open, and the header's back button finishes it. assertCard takes the
 * next started intent, and returnButton finds the return button by its place in the layout.
 */
package com.garrebex.vlj_v_b1.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.garrebex.vlj_v_b1.CardActivity;
import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The five main.WordBook* pages, which nothing starts, opened by intent. */
@RunWith(RobolectricTestRunner.class)
public class WordBookScreensTest {

    @Test
    public void eachPageOpensAndItsButtonsLeadOnOrBack() {
        // Runs offline and from the first-start state the test support prepares.
        TestSupport.connectNetwork(false);
        TestSupport.firstStart();
        Class<?>[] pages = {WordBookConjugated.class, WordBookLet.class, WordBookPartOfSpeech.class,
                WordBookPossible.class, WordBookType.class};
        for (Class<?> page : pages) {
            @SuppressWarnings("unchecked")
            Activity a = TestSupport.start(Robolectric.buildActivity((Class<Activity>) page,
                    new Intent(TestSupport.context(), page)));
            a.findViewById(R.id.headerImgNext).performClick();
            assertCard(a);
            returnButton(a).performClick(); // the page's return button also leads to the settings
            assertCard(a);
            assertFalse(a.isFinishing());
            a.findViewById(R.id.headerImgBack).performClick();
            // The class name is the failure message, so a failing loop pass names its page.
            assertTrue(page.getSimpleName(), a.isFinishing());
        }
    }

    private static void assertCard(Activity a) {
        // getNextStartedActivity removes the intent it returns, so the second assertCard sees the
        // second start.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CardActivity.class.getName(), next.getComponent().getClassName());
        // The flag is masked, so other flags may be set as well.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    private static View returnButton(Activity a) {
        ViewGroup content = a.findViewById(android.R.id.content);
        // The first child of the content root is the page's inflated layout; its last child is
        // taken as the return button.
        ViewGroup page = (ViewGroup) content.getChildAt(0);
        return page.getChildAt(page.getChildCount() - 1);
    }
}
