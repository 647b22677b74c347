/*
 * Robolectric tests of the own-word screens. MyWordSummaryActivity lists the words,
 * MyWordEditActivity adds, edits and deletes them, and the edit screen picks a part of speech and
 * a lesson through HinshiSelectActivity and ClassActivity. Robolectric does not run activity
 * results itself, so each test builds the child screen from the recorded intent and hands its
 * result back with receiveResult. The saved rows are checked through the MY_WORDS query. Helpers
 * such as menu, started, query and row come from MenuActivityTest.
 */
package com.garrebex.vlj_v_b1;

import static com.garrebex.vlj_v_b1.MenuActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.garrebex.vlj_v_b1.bean.Hinshi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** The own-word list; adding, editing and deleting an own word (with its part-of-speech picker). */
@RunWith(RobolectricTestRunner.class)
public class MyWordEditActivityTest {
    /**
     * Each my_words row becomes its columns joined by '|', ordered by id, e.g.
     * "1|5|1001|!!!ねこ,!!!猫,!!!cat|a pet|1". In SQLite, a NULL in any one column makes the whole
     * joined string NULL.
     */
    static final String MY_WORDS = "SELECT card_id||'|'||lesson_id||'|'||situation_id||'|'||search_word||'|'||description||'|'||register_from"
            + " FROM my_words ORDER BY id";

    /**
     * setText fires the screen's text watchers, which is how the done button's enabling is
     * exercised.
     */
    static void type(Activity a, int id, String text) { ((EditText) a.findViewById(id)).setText(text); }

    static <T extends Activity> T start(Class<T> cls, Intent i) {
        return TestSupport.start(Robolectric.buildActivity(cls, i));
    }

    /** Long-presses row i and picks an item of the list dialog (0 edit, 1 delete, 2 add). */
    static void longPress(ListView list, int i, int item) {
        // Measuring and laying out the list at a fixed size makes it create its child views.
        // Without this, getChildAt returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 600);
        // Calls the long-click listener directly, with i as both position and id. This matches
        // getChildAt(i) only while the list shows its first row at the top, as it does just after
        // layout.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(i), i, i);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    static ActivityController<MyWordSummaryActivity> summary(MenuActivity m) {
        m.findViewById(R.id.menuMyWordButton).performClick();
        // The controller is kept so a test can pause and resume the list, which makes it reload
        // from the database.
        ActivityController<MyWordSummaryActivity> sc = Robolectric.buildActivity(MyWordSummaryActivity.class,
                started(m, MyWordSummaryActivity.class));
        TestSupport.start(sc);
        return sc;
    }

    @Test
    public void newWordWithPartOfSpeechAndLessonIsSavedAndListed() throws Exception {
        MenuActivity m = menu(LEVELS);
        ActivityController<MyWordSummaryActivity> sc = summary(m);
        MyWordSummaryActivity s = sc.get();
        ListView list = s.findViewById(R.id.wyWordListView);
        assertEquals(0, list.getAdapter().getCount());

        s.findViewById(R.id.headerImgNext).performClick();
        Intent add = shadowOf(s).getNextStartedActivity();
        // The add intent carries FLAG_ACTIVITY_CLEAR_TOP.
        assertTrue((add.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        MyWordEditActivity e = start(MyWordEditActivity.class, add);
        View done = e.findViewById(R.id.headerImgNext);
        assertEquals("あたらしい たんご", text(e, R.id.headerTxtTitle));
        // A new word has no delete button. Done is enabled only while the reading field is
        // non-empty, and clearing it disables done again.
        assertEquals(View.GONE, vis(e, R.id.deleteButton));
        assertFalse(done.isEnabled());
        type(e, R.id.EditText_rubi, "ねこ");
        assertTrue(done.isEnabled());
        type(e, R.id.EditText_rubi, "");
        assertFalse(done.isEnabled());
        type(e, R.id.EditText_rubi, "ねこ");
        type(e, R.id.EditText_kanji, "猫");
        type(e, R.id.EditText_englis, "cat");
        type(e, R.id.descriptionEditText, "a pet");

        e.findViewById(R.id.selectHinshiButton).performClick();
        IntentForResult req = shadowOf(e).getNextStartedActivityForResult();
        HinshiSelectActivity h = start(HinshiSelectActivity.class, req.intent);
        // Choosing no part of speech sets the button text to "えらばない" and hides the icon with
        // INVISIBLE.
        h.findViewById(R.id.noSelectButton).performClick();
        shadowOf(e).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(h).getResultIntent());
        assertEquals("えらばない", text(e, R.id.selectHinshiButton));
        assertEquals(View.INVISIBLE, vis(e, R.id.hinshiImageView));
        // The picker is opened a second time from the same request intent.
        h = start(HinshiSelectActivity.class, req.intent);
        assertEquals("ひんしを えらぶ", text(h, R.id.headerTxtTitle));
        ListView kinds = h.findViewById(R.id.wyWordListView);
        // Six parts of speech are listed. The first, めいし, has the mei_0_s icon, and picking it
        // returns a Hinshi with id 1.
        assertEquals(6, kinds.getAdapter().getCount());
        View first = kinds.getAdapter().getView(0, null, kinds);
        assertEquals("めいし", text(first, R.id.text));
        assertEquals(R.drawable.mei_0_s,
                shadowOf(((ImageView) first.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
        kinds.performItemClick(first, 0, 0);
        assertEquals(1, ((Hinshi) shadowOf(h).getResultIntent().getSerializableExtra("hinshi")).id);
        shadowOf(e).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(h).getResultIntent());
        assertEquals("めいし", text(e, R.id.selectHinshiButton));
        assertEquals(View.VISIBLE, vis(e, R.id.hinshiImageView));

        e.findViewById(R.id.lessonButton).performClick();
        req = shadowOf(e).getNextStartedActivityForResult();
        ClassActivity c = start(ClassActivity.class, req.intent);
        // Picks child 0 of group 2 in the lesson list, and its result is handed back to the edit
        // screen.
        tap((ExpandableListView) c.findViewById(R.id.classExpandableListView), 2, 0);
        shadowOf(e).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(c).getResultIntent());

        done.performClick();
        assertTrue(e.isFinishing());
        // With these picks the row stores 1|5|1001, while the word saved later with no picks
        // stores 0|1000|1000. search_word joins the reading, kanji and English, each prefixed
        // "!!!", and register_from is 1.
        assertEquals("1|5|1001|!!!ねこ,!!!猫,!!!cat|a pet|1;", query(MY_WORDS));

        // The list only shows the new word after pause and resume.
        sc.pause().resume();
        TestSupport.idle();
        assertEquals("ねこ(猫)/cat", row(list, 0));
        // Row 2,0 of the lesson list, read back through ClassActivityTest.child, ends in "(5)".
        m.findViewById(R.id.menuLessonButton).performClick();
        c = follow(m, ClassActivity.class);
        assertEquals("きょうしつ Classroom (5)",
                ClassActivityTest.child((ExpandableListView) c.findViewById(R.id.classExpandableListView), 2, 0));
    }

    @Test
    public void ownWordsAreSearchedEditedAndDeleted() throws Exception {
        ActivityController<MyWordSummaryActivity> sc = summary(menu(LEVELS));
        MyWordSummaryActivity s = sc.get();
        ListView list = s.findViewById(R.id.wyWordListView);
        // Each new word is saved as the edit screen finishes. The summary shows none of them until
        // the pause and resume below.
        for (String[] w : new String[][] {{"いぬ", "犬", "dog"}, {"とり", "鳥", "bird"}}) {
            s.findViewById(R.id.headerImgNext).performClick();
            MyWordEditActivity e = start(MyWordEditActivity.class, shadowOf(s).getNextStartedActivity());
            type(e, R.id.EditText_rubi, w[0]);
            type(e, R.id.EditText_kanji, w[1]);
            type(e, R.id.EditText_englis, w[2]);
            e.findViewById(R.id.headerImgNext).performClick();
        }
        sc.pause().resume();
        TestSupport.idle();
        assertEquals(2, list.getAdapter().getCount());

        EditText search = s.findViewById(R.id.searchEditWord);
        search.setText("と");
        // Search runs on IME_ACTION_SEARCH. "と" matches とり but not いぬ.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("とり(鳥)/bird", row(list, 0));
        // Opening a found row starts the word list with TYPE 3.
        assertEquals(3, WordListActivityTest.open(s, list, 0).getIntent().getIntExtra("TYPE", 0));
        // An empty search brings back both words.
        search.setText("");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.idle();

        longPress(list, 0, 0); // edit: the word comes back changed
        IntentForResult req = shadowOf(s).getNextStartedActivityForResult();
        MyWordEditActivity e = start(MyWordEditActivity.class, req.intent);
        assertEquals("たんごの へんしゅう", text(e, R.id.headerTxtTitle));
        assertEquals("いぬ", text(e, R.id.EditText_rubi));
        // Editing opens with the fields filled in, so done is enabled at once.
        assertTrue(e.findViewById(R.id.headerImgNext).isEnabled());
        type(e, R.id.EditText_englis, "puppy");
        e.findViewById(R.id.headerImgNext).performClick();
        // Saving an edit returns STATE 0. The handed-back result updates the row without a pause
        // and resume.
        assertEquals(0, shadowOf(e).getResultIntent().getIntExtra("STATE", -1));
        shadowOf(s).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(e).getResultIntent());
        TestSupport.idle();
        assertEquals("いぬ(犬)/puppy", row(list, 0));

        String dog = query("SELECT id FROM my_words WHERE search_word LIKE '!!!いぬ,%'").replace(";", "");
        // Adds a register_type 0 row with the own word's id. The two checks below then show that
        // deleting the own word sets flag 1 only on the register_type 1 row for that id, while the
        // register_type 0 row keeps flag 0.
        sql("INSERT INTO user_data_upload_memorization (word_id, is_memorization, register_type, flag) VALUES ("
                + dog + ", 1, 0, 0)"); // a built-in word with the same id
        longPress(list, 0, 1); // delete, confirmed
        confirm();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("0;", query("SELECT flag FROM user_data_upload_memorization WHERE register_type = 0 AND word_id = " + dog));
        assertEquals("1;", query("SELECT flag FROM user_data_upload_memorization WHERE register_type = 1 AND word_id = " + dog));
        // Only the word saved with no picks is left, with an empty description.
        assertEquals("0|1000|1000|!!!とり,!!!鳥,!!!bird||1;", query(MY_WORDS));

        longPress(list, 0, 2); // add
        // Add from the long-press menu sends no my_word extra, so the edit screen opens empty.
        assertNull(started(s, MyWordEditActivity.class).getSerializableExtra("my_word"));

        longPress(list, 0, 0); // the edit screen's own delete, confirmed
        e = start(MyWordEditActivity.class, shadowOf(s).getNextStartedActivityForResult().intent);
        // The edit screen's own delete also asks for confirmation. It then finishes with STATE 1
        // and leaves my_words empty.
        e.findViewById(R.id.deleteButton).performClick();
        confirm();
        assertTrue(e.isFinishing());
        assertEquals(1, shadowOf(e).getResultIntent().getIntExtra("STATE", -1));
        assertEquals("", query(MY_WORDS));
    }
}
