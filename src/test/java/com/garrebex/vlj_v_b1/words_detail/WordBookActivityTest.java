/*
 * Opens WordBookActivity from each screen that leads to it: a lesson's word list, the free-word
 * search and the own-word summary. It then checks what the word pages show and what their buttons
 * do. Every test starts from the logged-in state set by behindLogin and ends with closeAll, which
 * closes the screens that WordDetailScreens opened. Screens are reached by tapping a list row
 * through tapRow, and page() finds the fragment at the pager's current position. Writes are read
 * back from the database file. Round trips to the editor and to the tracing screen are played out
 * by handing their result back with receiveResult.
 */
package com.garrebex.vlj_v_b1.words_detail;

import static com.garrebex.vlj_v_b1.words_detail.WordDetailScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garrebex.vlj_v_b1.MenuActivity;
import com.garrebex.vlj_v_b1.MyWordEditActivity;
import com.garrebex.vlj_v_b1.MyWordSummaryActivity;
import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.SearchActivity;
import com.garrebex.vlj_v_b1.TestSupport;
import com.garrebex.vlj_v_b1.nazori.model.NazoriStatusInfo;
import com.garrebex.vlj_v_b1.nazori.view.activity.NazoriActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The word pages WordBookActivity shows for the lists that open it. */
@RunWith(RobolectricTestRunner.class)
public class WordBookActivityTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts from first start with content installed, the levels voc_n5, voc_n4 and
        // voc_common saved, and empty queues for held and background work.
        behindLogin();
    }

    /**
     * The cast throws if the id names a view that is not a TextView.
     */
    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first column of the first row the query yields, or null when there are no rows.
     * It opens its own read-only connection on memorization.sqlite, so the value is what was
     * written to the file.
     */
    private static String row(String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                TestSupport.context().getDatabasePath("memorization.sqlite").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            // The connection is closed in finally, so a query that throws does not leave it open.
            db.close();
        }
    }

    @After
    public void tearDown() {
        // Without this, the screens of one test would still be open when the next test begins.
        closeAll();
    }

    @Test
    public void lessonWordPagesShowHideAndMarkTheWord() {
        // The settings hide the gloss; lesson 3 lists water, eat, drink; the tapped row is "eat".
        TestSupport.context().getSharedPreferences("wordbook", 0).edit().putBoolean("english", false).commit();
        // Row 1 is the second of lesson 3's three words, so the pager opens on position 1. Back
        // and next are both enabled because that page is neither the first nor the last.
        WordBookActivity a = lessonWord("3", "voc_n5/voc_n4", 1);
        assertEquals(3, a.pager.getAdapter().getCount());
        assertEquals(1, a.pager.getCurrentItem());
        View page = page(a).getView();
        assertEquals("たべます", text(page, R.id.wordTxtHiragana));
        assertEquals("食べます", text(page, R.id.wordTxtKanji));
        assertEquals("to eat", text(page, R.id.wordTxtEnglish));
        // With the english preference false the gloss is filled in but left INVISIBLE, which is
        // why its text could still be read just above.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.wordTxtEnglish).getVisibility());
        assertTrue(a.backWord.isEnabled() && a.nextWord.isEnabled());
        page.findViewById(R.id.wordImgEnglishCheck).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.wordTxtEnglish).getVisibility());

        page.findViewById(R.id.wordImgKanjiCheck).performClick();
        // Hiding the kanji leaves the hiragana reading shown.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.wordTxtKanji).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.wordTxtHiragana).getVisibility());

        page.findViewById(R.id.rememberRadioButton).performClick();
        // Word id 6 is the tapped word. Marking it remembered sets is_memorization to 1 in two
        // places: the memorization row with register_type 0 and the upload table.
        assertEquals("1", row("select is_memorization from memorization where word_id=6 and register_type=0"));
        assertEquals("1", row("select is_memorization from user_data_upload_memorization where word_id=6"));

        a.nextWord.performClick();
        // Each page turn is followed by idle, so the pager and its fragments settle before the
        // current item is read.
        idle();
        assertEquals(2, a.pager.getCurrentItem());
        assertEquals("飲みます", text(page(a).getView(), R.id.wordTxtKanji));
        // Position 2 is the last of three pages, so next is disabled there.
        assertFalse(a.nextWord.isEnabled());
        a.backWord.performClick();
        idle();
        a.backWord.performClick();
        idle();
        // Two steps back from 2 reach 0, where back is disabled.
        assertEquals(0, a.pager.getCurrentItem());
        assertFalse(a.backWord.isEnabled());
        // The kanji stays hidden on the page where it was hidden only.
        assertEquals(View.VISIBLE, page(a).getView().findViewById(R.id.wordTxtKanji).getVisibility());

        a.findViewById(R.id.headerImgNext).performClick();
        Intent menu = shadowOf(a).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        // CLEAR_TOP brings the existing menu forward and clears the screens above it, rather than
        // stacking a new menu.
        assertTrue((menu.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void glossPopupOpensWhenTheGlossIsCutShort() {
        // Idle lets the search screen's background work finish before a word is typed into it.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        idle();
        ((EditText) search.findViewById(R.id.searchEditWord)).setText("one");
        search.findViewById(R.id.searchBtnFreeWord).performClick();
        idle();
        // The search finds "one sheet" (a three-line gloss, cut to two) and "one thing".
        WordBookActivity a = tapRow(search, search.findViewById(R.id.searchListResult), 0,
                WordBookActivity.class).get();
        View page = page(a).getView();
        assertEquals("いちまい", text(page, R.id.wordTxtHiragana));
        // A gloss that is cut short ends in an ellipsis (U+2026). That cut is the case in which
        // the bokokugo button opens a popup.
        assertTrue(text(page, R.id.wordTxtEnglish).endsWith("\u2026"));
        page.findViewById(R.id.bokokugo).performClick();
        idle();
        // The popup is a DialogFragment found by its tag. Its dialog shows the whole gloss with
        // its line breaks kept.
        DialogFragment popup = (DialogFragment) a.getSupportFragmentManager()
                .findFragmentByTag(WordDetailFragment.TAG_BOKOKUGO);
        assertEquals("one\n(counter for flat things)\ne.g. a sheet of paper, a ticket",
                ((TextView) popup.getDialog().findViewById(R.id.wordTxtEnglish)).getText().toString());
        popup.getDialog().findViewById(R.id.exampleImgClose).performClick();
        idle();

        // The second result's gloss fits, so tapping the same button adds no fragment under that
        // tag.
        a.nextWord.performClick();
        idle();
        page = page(a).getView();
        assertEquals("one (thing)", text(page, R.id.wordTxtEnglish));
        page.findViewById(R.id.bokokugo).performClick();
        idle();
        assertEquals(null, a.getSupportFragmentManager().findFragmentByTag(WordDetailFragment.TAG_BOKOKUGO));
    }

    private static MyWordEditActivity editor(Intent intent) {
        // Idle lets the editor's background loading finish before its fields are filled in.
        MyWordEditActivity edit = Robolectric.buildActivity(MyWordEditActivity.class, intent).setup().get();
        idle();
        return edit;
    }

    private static void saveOwnWord(String reading) {
        // The editor is opened with a bare intent, and here it saves a new word with the given
        // reading and the gloss fruit.
        MyWordEditActivity edit = editor(new Intent(TestSupport.context(), MyWordEditActivity.class));
        ((EditText) edit.findViewById(R.id.EditText_rubi)).setText(reading);
        ((EditText) edit.findViewById(R.id.EditText_englis)).setText("fruit");
        edit.findViewById(R.id.headerImgNext).performClick();
    }

    /** Opens the editor from the header's Next, saves a new reading (or deletes on null) and returns. */
    private static void editFromThePage(WordBookActivity a, String reading) {
        a.findViewById(R.id.headerImgNext).performClick();
        // The shadow records the started intent instead of launching anything, so the editor is
        // built here from that same intent.
        ShadowActivity.IntentForResult edit = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(WordBookActivity.REQUEST_CODE_MY_WORD_EDIT, edit.requestCode);
        MyWordEditActivity editor = editor(edit.intent);
        if (reading != null) {
            ((EditText) editor.findViewById(R.id.EditText_rubi)).setText(reading);
            editor.findViewById(R.id.headerImgNext).performClick();
        } else {
            // Delete asks for confirmation in an AlertDialog, and its positive button confirms it.
            editor.findViewById(R.id.deleteButton).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
        // The editor's result code and intent are handed back to the page as if the editor had
        // finished, then idle lets the page reload its words.
        shadowOf(a).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        idle();
    }

    @Test
    public void ownWordsOpenTheEditorAndComeBackEditedOrDeleted() {
        saveOwnWord("りんご");
        // Two own words are saved, so the summary list and the pages opened from it hold two
        // entries.
        saveOwnWord("みかん");
        MyWordSummaryActivity summary = Robolectric.buildActivity(MyWordSummaryActivity.class).setup().get();
        idle();
        WordBookActivity a = tapRow(summary, summary.findViewById(R.id.wyWordListView), 0,
                WordBookActivity.class).get();
        assertEquals(2, a.pager.getAdapter().getCount());
        View page = page(a).getView();
        assertEquals("fruit", text(page, R.id.wordTxtEnglish));
        // On an own word's page, record, play and the first word-menu button are all disabled.
        assertFalse(a.recBtn.isEnabled() || a.playBtn.isEnabled());
        assertFalse(page.findViewById(R.id.wordmenuImgMenu1).isEnabled());
        // The first reading is kept so that after a delete the test can check that the pages moved
        // to the other word.
        String first = text(page, R.id.wordTxtHiragana);

        editFromThePage(a, "ぶどう");
        assertEquals("ぶどう", text(page(a).getView(), R.id.wordTxtHiragana));

        // Deleting one of two words leaves a single page showing the other word, and the activity
        // stays open.
        editFromThePage(a, null);
        assertEquals(1, a.pager.getAdapter().getCount());
        assertFalse(first.equals(text(page(a).getView(), R.id.wordTxtHiragana)));
        assertFalse(a.isFinishing());
        // Deleting the last one closes the pages.
        editFromThePage(a, null);
        assertTrue(a.isFinishing());
        // The pages close with RESULT_OK, so their caller learns that something changed.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void deletingAnOwnWordBeforeABuiltInOneEnablesRecordAndPlay() {
        // The reading みずうみ begins with みず, so the later search for みず also finds this own word.
        saveOwnWord("みずうみ");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        idle();
        ((EditText) search.findViewById(R.id.searchEditWord)).setText("みず");
        search.findViewById(R.id.searchBtnFreeWord).performClick();
        idle();
        // The search finds water (built in) and then the own word.
        WordBookActivity a = tapRow(search, search.findViewById(R.id.searchListResult), 1,
                WordBookActivity.class).get();
        // Row 1 is the own word, whose registerFrom is 1, and on its page record and play are
        // disabled.
        assertEquals(1, a.beans.get(1).registerFrom);
        assertFalse(a.recBtn.isEnabled() || a.playBtn.isEnabled());

        // Deleting the own word while on position 1 leaves only water. The pager falls back to
        // position 0, and that built-in word's page has record and play enabled.
        editFromThePage(a, null);
        assertEquals(0, a.pager.getCurrentItem());
        assertEquals("みず", text(page(a).getView(), R.id.wordTxtHiragana));
        assertTrue(a.recBtn.isEnabled() && a.playBtn.isEnabled());
    }

    @Test
    public void tracingButtonsOpenTheTracingScreenAndItsAnswerTurnsThePage() {
        // Water has tracing entries for its reading and its kanji; eat has none.
        WordBookActivity a = lessonWord("3", "voc_n5/voc_n4", 0);
        View page = page(a).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.nazoriButtonTango).getVisibility());
        // The kanji tracing button starts NazoriActivity for a result with request code 3000. It
        // passes a NazoriStatusInfo as a serializable extra.
        page.findViewById(R.id.nazoriButtonKanji).performClick();
        ShadowActivity.IntentForResult nazori = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(NazoriActivity.class.getName(), nazori.intent.getComponent().getClassName());
        assertEquals(3000, nazori.requestCode);
        NazoriStatusInfo info = (NazoriStatusInfo) nazori.intent.getSerializableExtra(
                a.getString(R.string.param_nazori_status_info));
        // The status carries the word ids in the order asserted, position 0 for the page that was
        // tapped, and the kanji search type.
        assertEquals(Arrays.asList("8", "6", "7"), info.wordIdList);
        assertEquals(0, info.position);
        assertTrue(info.isSearchTypeKanji());
        // Moves the main looper's clock 500 ms ahead and then idles, so delayed work posted by the
        // tap runs before the answer comes back.
        advance(500);

        // The tracing answer names word id 6 with isLong false. Receiving it with RESULT_OK turns
        // the pager to that word's page, position 1.
        Intent answer = new Intent().putExtra(a.getString(R.string.param_word_id), "6").putExtra("isLong", false);
        shadowOf(a).receiveResult(nazori.intent, Activity.RESULT_OK, answer);
        idle();
        assertEquals(1, a.pager.getCurrentItem());
        page = page(a).getView();
        assertEquals("たべる", text(page, R.id.wordTxtHiragana));
        // On that page the tango tracing button is GONE, not just hidden, so it takes up no space.
        assertEquals(View.GONE, page.findViewById(R.id.nazoriButtonTango).getVisibility());
    }
}
