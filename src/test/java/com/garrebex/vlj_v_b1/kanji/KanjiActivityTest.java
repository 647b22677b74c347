/*
 * Robolectric tests drive KanjiActivity, the kanji pager, as a row of the kanji search starts it.
 * The kanji helper builds that intent from the seven kanji ids and a start index, and mark reads
 * the memorization database directly to check what a radio button saved. Page lookup, text
 * reading, waiting and the checks for started activities and shown dialogs are shared helpers from
 * the hirakata tests. Each test runs after the shared login setup and ends with the shared
 * cleanup.
 */
package com.garrebex.vlj_v_b1.kanji;

import static com.garrebex.vlj_v_b1.hirakata.HirakataActivityTest.page;
import static com.garrebex.vlj_v_b1.hirakata.HirakataActivityTest.text;
import static com.garrebex.vlj_v_b1.hirakata.HirakataMainActivityTest.mainIdle;
import static com.garrebex.vlj_v_b1.hirakata.HirakataMainActivityTest.open;
import static com.garrebex.vlj_v_b1.hirakata.HirakataMainActivityTest.settle;
import static com.garrebex.vlj_v_b1.hirakata.HirakataMainActivityTest.shown;
import static com.garrebex.vlj_v_b1.hirakata.HirakataMainActivityTest.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.RadioButton;

import com.garrebex.vlj_v_b1.MenuActivity;
import com.garrebex.vlj_v_b1.PlayFragment;
import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.SearchActivity;
import com.garrebex.vlj_v_b1.TestSupport;
import com.garrebex.vlj_v_b1.hirakan_common.KakijyunFragment;
import com.garrebex.vlj_v_b1.hirakan_common.MorphingFragment;
import com.garrebex.vlj_v_b1.hirakan_common.YomikataFragment;
import com.garrebex.vlj_v_b1.hirakata.HirakataMainActivityTest;
import com.garrebex.vlj_v_b1.nazori.model.NazoriStatusInfo;
import com.garrebex.vlj_v_b1.words_detail.WordBookActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The kanji pager as a row of the kanji search opens it, with its dialogs. */
@RunWith(RobolectricTestRunner.class)
public class KanjiActivityTest {
    @Before
    public void setUp() throws Exception {
        // Each test starts from the installed state that the hirakata tests' login helper builds
        // for its LEVELS.
        HirakataMainActivityTest.behindLogin(HirakataMainActivityTest.LEVELS);
    }

    @After
    public void tearDown() {
        // One test opens kanji(1) twice, so more than one activity can be open when this cleanup
        // runs.
        HirakataMainActivityTest.closeAll();
    }

    /** The intent a row of the search builds: the ids found (here all) and the row tapped. */
    private static KanjiActivity kanji(int row) {
        // putStringArrayListExtra needs an ArrayList, so the fixed-size Arrays.asList result is
        // copied into one; row indexes this list, so kanji(1) opens on "102" and kanji(6) on
        // "107".
        ArrayList<String> ids = new ArrayList<>(Arrays.asList("101", "102", "103", "104", "105", "106", "107"));
        return open(KanjiActivity.class, new Intent(TestSupport.context(), KanjiActivity.class)
                .putStringArrayListExtra("kanjiIdList", ids).putExtra("firstPosition", row));
    }

    /**
     * Returns "is_memorization/register_type" of the first row for that word, for example "1/0",
     * or null when the table has no row for it; table is pasted into the SQL, so only constant
     * table names are passed.
     */
    private static String mark(long kanjiId, String table) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                TestSupport.context().getDatabasePath("memorization.sqlite").getPath(), null, 0);
        Cursor c = db.rawQuery("SELECT is_memorization, register_type FROM " + table + " WHERE word_id = ?",
                new String[] {String.valueOf(kanjiId)});
        // moveToNext is false on an empty result, which is how an unmarked kanji gives null.
        String s = c.moveToNext() ? c.getInt(0) + "/" + c.getInt(1) : null;
        c.close();
        db.close();
        return s;
    }

    @Test
    public void pageShowsReadingsSavesTheMarkAndListsItsWords() {
        KanjiActivity a = kanji(1);
        View v = page(a).getView();
        assertEquals("スイ", text(v, R.id.onTextView));
        assertEquals("みず", text(v, R.id.kunTextView));
        assertEquals("4かく", text(v, R.id.kakusuTextView));
        assertEquals("くんよみ", text(v, R.id.kunyomiLabelTextView));
        // A kanji with no saved mark starts on the do-not-remember button.
        assertTrue(((RadioButton) v.findViewById(R.id.doNotRememberRadioButton)).isChecked());

        v.findViewById(R.id.rememberRadioButton).performClick();
        // One click writes the same mark, is_memorization 1 and register_type 0, to both tables.
        assertEquals("1/0", mark(102, "memorization"));
        assertEquals("1/0", mark(102, "user_data_upload_memorization"));

        // Hiding the on reading holds for this page only.
        v.findViewById(R.id.wordLayoutOnyomiChk).performClick();
        // INVISIBLE rather than GONE, so the hidden reading keeps its space on the page.
        assertEquals(View.INVISIBLE, v.findViewById(R.id.onTextView).getVisibility());

        v.findViewById(R.id.nazoriButtonKanji).performClick();
        // The tracing screen is started for a result, with its settings serialized under the
        // param_nazori_status_info key.
        NazoriStatusInfo info = (NazoriStatusInfo) shadowOf(a).getNextStartedActivityForResult().intent
                .getSerializableExtra(a.getString(R.string.param_nazori_status_info));
        assertTrue(info.isSearchTypeKanji());
        // The position passed on is the row the pager was opened at.
        assertEquals(1, info.position);
        // The tracing tests pass the same 21 when they start it as this kanji page does.
        assertEquals(21, info.fromActivity);

        v.findViewById(R.id.searchButton).performClick();
        // The search button passes the kanji itself as the search key.
        assertEquals("水", started(a, SearchActivity.class).getStringExtra("search_key"));
        assertEquals("水", text(v, R.id.tangoTextView1));
        v.findViewById(R.id.tangoImageView1).performClick();
        Intent words = started(a, WordBookActivity.class);
        assertEquals(4, words.getIntExtra("TYPE", 0));
        // The word's image opens the word book with TYPE 4 and the one word id 8.
        assertArrayEquals(new String[] {"8"}, words.getStringArrayExtra("ID"));

        // The next page keeps its on reading; 本 is not remembered yet.
        a.findViewById(R.id.wordImgNext).performClick();
        // Paging is animated, so settle runs it to the end before the new page is read.
        settle(a);
        v = page(a).getView();
        assertEquals(View.VISIBLE, v.findViewById(R.id.onTextView).getVisibility());
        assertTrue(((RadioButton) v.findViewById(R.id.doNotRememberRadioButton)).isChecked());

        // Opened again, 水 shows its mark.
        v = page(kanji(1)).getView();
        assertTrue(((RadioButton) v.findViewById(R.id.rememberRadioButton)).isChecked());

        a.findViewById(R.id.headerImgNext).performClick();
        // The flags are compared exactly, so the menu intent carries CLEAR_TOP and no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started(a, MenuActivity.class).getFlags());
    }

    @Test
    public void strokeOrderOfAKanjiOpensOnTheMovie() {
        // Row 6 is "107", the kanji 生.
        KanjiActivity a = kanji(6);
        View v = page(a).getView();
        v.findViewById(R.id.kanjiSurfaceView).performClick();
        // The dialog fragment is shown through a posted transaction, so the main looper runs
        // before shown looks it up.
        mainIdle();
        KakijyunFragment stroke = shown(a, KakijyunFragment.class);
        Dialog d = stroke.getDialog();
        assertEquals(View.VISIBLE, d.findViewById(R.id.surfaceView).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.seekBarLayout).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.hitsujyunImageView).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.pointImageView).getVisibility());
        assertTrue(((RadioButton) d.findViewById(R.id.strokeRadioButton)).isChecked());
        // The picture tab can be chosen and shows the picture.
        d.findViewById(R.id.hitsujyunRadioButton).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.hitsujyunImageView).getVisibility());
        // Switching to the picture tab hides the movie surface as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, d.findViewById(R.id.surfaceView).getVisibility());
        d.findViewById(R.id.exampleImgClose).performClick();
        mainIdle();

        v.findViewById(R.id.morphingButton).performClick();
        mainIdle();
        MorphingFragment morph = shown(a, MorphingFragment.class);
        // The file names are built from the kanji id: k107_morphing.mp4 here and k107_on.mp3
        // below.
        assertEquals("k107_morphing.mp4", morph.mFilename);
        morph.getDialog().findViewById(R.id.exampleImgClose).performClick();
        mainIdle();

        v.findViewById(R.id.onSoundImageView).performClick();
        mainIdle();
        PlayFragment play = shown(a, PlayFragment.class);
        assertEquals("k107_on.mp3", play.getArguments().getString("VOICE_FILENAME"));
        play.getView().findViewById(R.id.playBtnCancel).performClick();
        mainIdle();
        // After the last dialog is cancelled the activity no longer reports a dialog as shown.
        assertFalse(a.isShowDialog());
    }

    @Test
    public void aReadingLongerThanItsLineOpensInADialog() {
        KanjiActivity a = kanji(6);
        View v = page(a).getView();
        // The on reading of 生 fits on its line: no dialog. Its kun readings go on to a second line.
        v.findViewById(R.id.onTextView).performClick();
        mainIdle();
        // A reading that fits on its line opens nothing, so shown finds no YomikataFragment.
        assertNull(shown(a, YomikataFragment.class));
        v.findViewById(R.id.kunTextView).performClick();
        mainIdle();
        YomikataFragment reading = shown(a, YomikataFragment.class);
        Dialog r = reading.getDialog();
        assertEquals("くんよみ", text(r.getWindow().getDecorView(), R.id.englishTextView));
        // The readings are joined with "、" and the line break falls where the text wraps after the
        // third reading.
        assertEquals("い(きる)、い(かす)、う(まれる)、\nう(む)、は(える)、なま",
                text(r.getWindow().getDecorView(), R.id.wordTxtEnglish));
        assertEquals(View.VISIBLE, r.findViewById(R.id.soundLayout).getVisibility());
        r.findViewById(R.id.playBtnCancel).performClick();
        mainIdle();
        assertFalse(a.isShowDialog());
    }
}
