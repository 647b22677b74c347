/*
 * Robolectric tests drive KanjiMainActivity, the kanji search, as the menu forwards to it. setUp
 * saves only kanji and common words as chosen and deletes the tracing levels; it then starts
 * MenuActivity, which finishes at once, and opens the intent the menu started. results settles the
 * activity and returns mSearchResult, the ids it lists. search types a reading and fires the
 * keyboard's search action. The tests cover reading, radical and stroke count searches, the
 * memorisation filters, and how they combine.
 */
package com.garrebex.vlj_v_b1.kanji;

import static com.garrebex.vlj_v_b1.hirakata.HirakataMainActivityTest.open;
import static com.garrebex.vlj_v_b1.hirakata.HirakataMainActivityTest.settle;
import static com.garrebex.vlj_v_b1.hirakata.HirakataMainActivityTest.shown;
import static com.garrebex.vlj_v_b1.hirakata.HirakataMainActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garrebex.vlj_v_b1.MenuActivity;
import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.TestSupport;
import com.garrebex.vlj_v_b1.hirakata.HirakataMainActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The kanji search, as the menu opens it behind the validity check and the login. */
@RunWith(RobolectricTestRunner.class)
public class KanjiMainActivityTest {
    /**
     * The search under test, set anew by each setUp.
     */
    private KanjiMainActivity a;

    /** Only kanji chosen and no tracing level installed: Start saves it with voc_common, the menu forwards. */
    @Before
    public void setUp() throws Exception {
        HirakataMainActivityTest.behindLogin("kan_common,voc_common");
        // Removes every level row whose level_id contains "nazori", so no tracing level is
        // installed.
        memo("DELETE FROM level WHERE level_id LIKE '%nazori%'");
        MenuActivity menu = TestSupport.start(Robolectric.buildActivity(MenuActivity.class));
        // The menu finishes itself as it forwards to the search.
        assertTrue(menu.isFinishing());
        a = open(KanjiMainActivity.class, started(menu, KanjiMainActivity.class));
    }

    /**
     * Runs one statement on memorization.sqlite, opening and closing the database on each call.
     */
    static void memo(String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                TestSupport.context().getDatabasePath("memorization.sqlite").getPath(), null, 0);
        db.execSQL(sql);
        db.close();
    }

    @After
    public void tearDown() {
        HirakataMainActivityTest.closeAll();
    }

    private List<String> results() {
        // Pending work is run first, so mSearchResult holds the outcome of the last action.
        settle(a);
        return a.mSearchResult;
    }

    private void search(String reading) {
        EditText field = a.findViewById(R.id.onyomiEditText);
        field.setText(reading);
        // Setting the text alone is not what the tests rely on; the editor action with
        // IME_ACTION_SEARCH fires the search.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private void click(int id) {
        a.findViewById(id).performClick();
    }

    @Test
    public void anEmptyReadingListsEveryKanjiAndARowOpensItsPage() {
        // An empty reading lists all seven ids in id order.
        assertEquals(Arrays.asList("101", "102", "103", "104", "105", "106", "107"), results());
        assertEquals("かんじ", ((TextView) a.findViewById(R.id.headerTxtTitle)).getText().toString());
        // Readings match from the start of any on or kun reading, in hiragana or katakana.
        search("みず");
        // みず matches the kun reading of 102, いき matches the start of い(きる) of 107, and katakana ダ
        // matches ダイ of 104.
        assertEquals(Arrays.asList("102"), results());
        search("いき");
        assertEquals(Arrays.asList("107"), results());
        search("ダ");
        assertEquals(Arrays.asList("104"), results());
        ListView list = a.findViewById(R.id.searchResultList);
        // The ListView creates no rows until populated, so getChildAt(0) would be null without
        // this.
        shadowOf(list).populateItems();
        TestSupport.idle();
        // A row shows its on readings joined with "、".
        assertEquals("ダイ、タイ", ((TextView) list.getChildAt(0).findViewById(R.id.onYomiTextView)).getText().toString());

        shadowOf(list).performItemClick(0);
        android.content.Intent detail = started(a, KanjiActivity.class);
        // The pager gets only the ids found, here just 104, and the index of the tapped row.
        assertEquals(Arrays.asList("104"), detail.getStringArrayListExtra("kanjiIdList"));
        assertEquals(0, detail.getIntExtra("firstPosition", -1));
        // "%" and "_" are plain characters of the reading, not wildcards.
        search("%");
        // A LIKE wildcard would match every kanji; "%" matches none.
        assertEquals(Arrays.asList(), results());
    }

    @Test
    public void radicalAndStrokeCountSearches() {
        click(R.id.busyuRadioButton);
        TestSupport.idle();
        // 7 radicals after a head cell for each stroke count (2, 3, 4, 5, 9).
        assertEquals(12, a.mGridLayout.getChildCount());
        CheckBox head = a.mGridLayout.getChildAt(0).findViewById(R.id.busyuCheckBox);
        assertEquals("2", head.getText().toString());
        // A head cell shows its stroke count and cannot be checked.
        assertFalse(head.isEnabled());
        // Radical cells are found by their tag.
        CheckBox water = a.mGridLayout.findViewWithTag("4");
        CheckBox tree = a.mGridLayout.findViewWithTag("5");
        water.performClick();
        assertEquals(Arrays.asList("102"), results());
        tree.performClick();
        assertEquals(Arrays.asList("103"), results());
        // Checking a second radical unchecks the first, so one radical is searched at a time.
        assertFalse(water.isChecked());

        click(R.id.kakusuRadioButton);
        TestSupport.idle();
        KakusuSearchDialog dialog = shown(a, KakusuSearchDialog.class);
        // The dialog lists the stroke counts of the kanji, 2 to 9 with no 6 or 7.
        assertEquals(Arrays.asList("2", "3", "4", "5", "8", "9"), dialog.mSearchResult);
        ListView counts = dialog.getDialog().findViewById(R.id.searchResultList);
        // Item 3 is "5", which gives 103 and 107.
        shadowOf(counts).performItemClick(3);
        assertEquals(Arrays.asList("103", "107"), results());
        assertEquals("5 かく", ((TextView) a.findViewById(R.id.kakusuButton)).getText().toString());
        ((android.view.ViewGroup) a.findViewById(R.id.searchLayout3)).getChildAt(1).performClick(); // clear
        // After clearing, the list is empty rather than every kanji, and the button label is
        // empty.
        assertEquals(0, a.mSearchResult.size());
        assertEquals("", ((TextView) a.findViewById(R.id.kakusuButton)).getText().toString());
    }

    @Test
    public void memorisedFiltersNarrowTheResults() {
        // 人 remembered, 水 half remembered, 本 once remembered and then not.
        memo("INSERT INTO memorization (word_id, is_memorization, register_type) VALUES (101,1,0),(102,2,0),(103,0,0)");
        click(R.id.filterKnown);
        assertEquals(Arrays.asList("101"), results());
        click(R.id.filterMaybe);
        assertEquals(Arrays.asList("102"), results());
        click(R.id.filterNotYet);
        // A kanji with no row counts as not yet remembered, along with 103 marked 0.
        assertEquals(Arrays.asList("103", "104", "105", "106", "107"), results());
        // The filter holds for a reading too.
        search("に");
        // に matches none of the not-yet kanji.
        assertEquals(Arrays.asList(), results());
        click(R.id.filterAll);
        // The reading stays set when the filter goes back to all, so only 101 is listed.
        assertEquals(Arrays.asList("101"), results());
    }

    @Test
    public void aFilterOnTheRadicalTabDoesNotReuseTheStrokeCount() {
        click(R.id.kakusuRadioButton);
        TestSupport.idle();
        ListView counts = shown(a, KakusuSearchDialog.class).getDialog().findViewById(R.id.searchResultList);
        shadowOf(counts).performItemClick(3);
        assertEquals(Arrays.asList("103", "107"), results());
        click(R.id.busyuRadioButton);
        TestSupport.idle();
        click(R.id.filterNotYet);
        // After the switch to the radical tab the filter searches with that tab's empty selection,
        // not the stroke count 5 chosen before.
        assertEquals(Arrays.asList(), results());
    }
}
