/*
 * Drives the free-word search screen through its views under Robolectric and checks the rows it
 * lists. search() types a keyword, clicks the search button, runs the work that click started,
 * then joins the adapter's rows into one string, so a whole result is checked in one assertion.
 * The first test reaches the screen from the menu. The second starts it with a word in its intent
 * and combines the search with the memorization filters of ClassActivityTest. The unqualified
 * helpers and LEVELS come from the static import of MenuActivityTest.
 */
package com.garrebex.vlj_v_b1;

import static com.garrebex.vlj_v_b1.MenuActivityTest.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The free-word search, from the menu and with a word from the kana/kanji screens. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * With no rows the result is "", and two rows "a" and "b" give "a, b".
     */
    static String search(SearchActivity s, String keyword) {
        ((EditText) s.findViewById(R.id.searchEditWord)).setText(keyword);
        s.findViewById(R.id.searchBtnFreeWord).performClick();
        // Runs any queued background work and main-looper messages the click started, so the
        // adapter holds the new result when it is read.
        TestSupport.idle();
        ListView lv = s.findViewById(R.id.searchListResult);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // The separator goes before every row but the first, so there is none at either end.
            b.append(i == 0 ? "" : ", ").append(row(lv, i));
        }
        return b.toString();
    }

    @Test
    public void findsByReadingKanjiAndGloss() throws Exception {
        MenuActivity m = menu(LEVELS);
        m.findViewById(R.id.menuFreeWordButton).performClick();
        SearchActivity s = follow(m, SearchActivity.class);
        assertEquals("ことばを いれてください", ((EditText) s.findViewById(R.id.searchEditWord)).getHint().toString());
        assertEquals("たべます/たべる(食べる) +img", search(s, "たべ"));
        assertEquals("たべます/たべる(食べる) +img", search(s, "食"));
        assertEquals("いえ(家) +img", search(s, "home")); // only in the English gloss
        assertEquals("", search(s, "station")); // an N4 word: its level is not selected
        assertEquals("", search(s, "%")); // typed wildcards are literal
        // An empty keyword returns every word of the selected levels. "".split(", ") also has
        // length 1, so only a count above one tells a full result from an empty one.
        assertEquals(14, search(s, "").split(", ").length); // every word of the selected levels

        search(s, "のむ");
        // Opens the first row of the "のむ" result. The defaults passed to getIntExtra (0 and -1)
        // differ from the expected values, so a missing extra fails the assertion.
        Intent i = WordListActivityTest.open(s, (ListView) s.findViewById(R.id.searchListResult), 0).getIntent();
        assertEquals("のむ", i.getStringExtra("WORD_SEARCHTEXT"));
        assertEquals(-1, i.getIntExtra("REMEMBER_STATUS", 0));
        assertEquals(0, i.getIntExtra("TYPE", -1));
    }

    @Test
    public void aWordFromKanjiIsSearchedAtOnceOverAllWords() throws Exception {
        // The two marks set memorization states that the filters below tell apart.
        behindLogin(LEVELS);
        mark(6, 1);
        mark(9, 2);
        ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class,
                new Intent(TestSupport.context(), SearchActivity.class).putExtra(SearchActivity.SEARCH_KEY, "食"));
        SearchActivity s = c.create().get();
        TestSupport.idle(); // the search that the word starts at once, before onResume searches again
        ListView lv = s.findViewById(R.id.searchListResult);
        // Only the one word with 食 is listed, before start and resume run.
        assertEquals(1, lv.getAdapter().getCount());
        c.start().resume().visible();
        TestSupport.idle();
        assertEquals("たべます/たべる(食べる) +img", row(lv, 0));

        ClassActivityTest.filter(s, R.id.filterNotYet);
        assertEquals(0, lv.getAdapter().getCount());
        ClassActivityTest.filter(s, R.id.filterKnown);
        assertEquals(1, lv.getAdapter().getCount());
        // The filter stays on across searches: with filterKnown on, "big" finds nothing, and
        // changing the filter reruns the keyword still in the field.
        assertEquals("", search(s, "big"));
        ClassActivityTest.filter(s, R.id.filterMaybe);
        assertEquals("おおきいです/おおきい(大きい) +img", row(lv, 0));
    }
}
