/*
 * Robolectric tests that walk from the menu into the part-of-speech screen (SituationActivity) or
 * the lesson screen (ClassActivity), follow the intent each tap starts into WordListActivity, and
 * check its fields, header and rows before open moves on to WordBookActivity. The helpers menu,
 * follow, started, text, tap, row and mark come from the static import of MenuActivityTest, and
 * filter comes from ClassActivityTest. Each test starts from menu(LEVELS). The last test builds
 * the part-of-speech screen itself, so that a pause comes straight after setup.
 */
package com.garrebex.vlj_v_b1;

import static com.garrebex.vlj_v_b1.MenuActivityTest.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.ContentValues;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.garrebex.vlj_v_b1.db.DBAdapterMemorization;
import com.garrebex.vlj_v_b1.words_detail.WordBookActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The part-of-speech list and the word list of a lesson or situation. */
@RunWith(RobolectricTestRunner.class)
public class WordListActivityTest {

    /** Taps row i and checks that the detail screen opens at that word. */
    static WordBookActivity open(Activity list, ListView lv, int i) {
        // performItemClick needs a row view, so the adapter builds one for row i. The value i is
        // passed as both position and id, so the click listener sees the same thing as a real tap
        // on row i.
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
        WordBookActivity w = follow(list, WordBookActivity.class);
        // The default of -1 makes this check fail when the POSITION extra is missing, because i is
        // never negative here.
        assertEquals(i, w.getIntent().getIntExtra("POSITION", -1));
        // Checking the pager as well proves the extra was applied to the screen, not only passed
        // along.
        assertEquals(i, w.pager.getCurrentItem());
        return w;
    }

    @Test
    public void partsOfSpeechOpenTheirWords() throws Exception {
        MenuActivity m = menu(LEVELS);
        m.findViewById(R.id.menuHinshibetuButton).performClick();
        SituationActivity s = follow(m, SituationActivity.class);
        ExpandableListView lv = s.findViewById(R.id.situationExpandableListView);
        assertEquals(4, lv.getExpandableListAdapter().getGroupCount());
        android.view.View things = lv.getExpandableListAdapter().getChildView(0, 0, false, null, lv);
        assertEquals("もの Things (5)", text(things, R.id.rowTxt) + " " + text(things, R.id.rowTxtCount));
        mark(6, 1);
        ClassActivityTest.filter(s, R.id.filterKnown);
        // With the Known filter on, the first child of group 1 counts one word; that one word
        // comes from mark(6, 1) above.
        assertEquals("(1)", text(lv.getExpandableListAdapter().getChildView(1, 0, false, null, lv), R.id.rowTxtCount));
        // Setting the filter back to all words makes the list below hold every word of the group
        // again.
        ClassActivityTest.filter(s, R.id.filterAll);

        // Taps the first child of the fourth group. The asserts below show that this child carries
        // situation 1006, card 6, type 2 and three words.
        tap(lv, 3, 0);
        WordListActivity w = follow(s, WordListActivity.class);
        assertEquals("1006", w.situationId);
        assertEquals("6", w.cardId);
        assertEquals(2, w.type);
        assertEquals(3, w.count);
        assertEquals("助数詞 Counters かぞえかた Counting", text(w, R.id.headerTxtTitle));
        ListView list = w.findViewById(R.id.wordListView);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("ひとつ(一つ) +img", row(list, 0)); // counters keep their own order
        assertEquals("ふたつ(二つ) +img", row(list, 1));
        assertEquals("いちまい(一枚) +img", row(list, 2));
        // The detail screen's beans follow the list's row order, so bean 2 is いちまい, the word with
        // id 14.
        assertEquals(14, open(w, list, 2).beans.get(2).id);
    }

    @Test
    public void lessonWordsShowBuiltInAndOwnWords() throws Exception {
        MenuActivity m = menu(LEVELS);
        // A learner's own word, inserted into the memorization table before the lesson screen
        // opens, so that the word list loads it together with the built-in words.
        ContentValues own = new ContentValues();
        own.put("card_id", 1);
        own.put("lesson_id", 3);
        own.put("situation_id", 1001);
        own.put("short_hiragana", "ぱん");
        own.put("english", "bread");
        own.put("search_word", "!!!ぱん,!!!bread");
        own.put("register_from", 1);
        DBAdapterMemorization db = new DBAdapterMemorization(TestSupport.context());
        // Inserts happen between openM and closeM on a new adapter over the test context.
        db.openM();
        db.dbMemorizationInsert(own);
        db.closeM();

        m.findViewById(R.id.menuLessonButton).performClick();
        ClassActivity c = follow(m, ClassActivity.class);
        tap((ExpandableListView) c.findViewById(R.id.classExpandableListView), 1, 0);
        WordListActivity w = follow(c, WordListActivity.class);
        ListView list = w.findViewById(R.id.wordListView);
        // Three built-in words of the lesson plus the inserted word make four rows.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("みず(水) +img", row(list, 0)); // the lesson's own order first
        assertEquals("たべます/たべる(食べる) +img", row(list, 1));
        assertEquals("のみます/のむ(飲む) +img", row(list, 2));
        assertEquals("ぱん/bread +mine", row(list, 3));
        WordBookActivity book = open(w, list, 1);
        assertEquals(6, book.beans.get(1).id);
        // Bean 3 is the inserted word, and it keeps the register_from value of 1 that the row was
        // given.
        assertEquals(1, book.beans.get(3).registerFrom);
    }

    @Test
    public void partsOfSpeechCutShortByAPauseLoadAgainOnResume() throws Exception {
        MenuActivity m = menu(LEVELS);
        m.findViewById(R.id.menuHinshibetuButton).performClick();
        // The intent that the menu tap started is turned into a controller. pause() comes right
        // after setup(), so the first load is interrupted; after resume and idle, the four groups
        // must still be there.
        SituationActivity s = Robolectric.buildActivity(SituationActivity.class, started(m, SituationActivity.class))
                .setup().pause().resume().get();
        TestSupport.idle();
        ExpandableListView lv = s.findViewById(R.id.situationExpandableListView);
        assertEquals(4, lv.getExpandableListAdapter().getGroupCount());
    }
}
