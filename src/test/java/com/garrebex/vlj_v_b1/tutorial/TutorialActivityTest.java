/*
 * Checks that TutorialActivity, started directly by an explicit intent, shows three pages in its
 * ViewPager and finishes only when the close button is tapped, not on reaching the last page.
 */
package com.garrebex.vlj_v_b1.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The tutorial, which nothing starts, opened by intent: three pages, the last one closes. */
@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    @Test
    public void threePagesAndTheLastOneCloses() {
        TutorialActivity a = TestSupport.start(Robolectric.buildActivity(TutorialActivity.class,
                new Intent(TestSupport.context(), TutorialActivity.class)));
        ViewPager pager = a.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        // Passing false jumps straight to index 2, the third and last page, with no scroll
        // animation.
        pager.setCurrentItem(2, false);
        // Idle lets the page change settle, so the next assertion shows that arriving on the last
        // page alone does not finish the activity.
        TestSupport.idle();
        assertFalse(a.isFinishing());
        a.findViewById(R.id.closeBtn).performClick();
        assertTrue(a.isFinishing());
    }
}
