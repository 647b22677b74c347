/*
 * Robolectric tests of MenuActivity, plus the static helpers that the other test classes import.
 * behindLogin stores the chosen levels and menu builds the activity, so the preference must be
 * written before each build; a changed value only shows in a newly built menu. started and follow
 * take the intent the activity launched, check its target and reset the static click guards, so
 * the next tap in the same test is not swallowed. db, sql and query open memorization.sqlite
 * directly and close it after each call. tap, text, vis and row drive or read views the way the
 * app's own listeners and adapters do.
 */
package com.garrebex.vlj_v_b1;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrebex.vlj_v_b1.db.DBAdapterMemorization;
import com.garrebex.vlj_v_b1.hirakata.HirakataMainActivity;
import com.garrebex.vlj_v_b1.kanji.KanjiMainActivity;
import com.garrebex.vlj_v_b1.nazori.model.NazoriStatusInfo;
import com.garrebex.vlj_v_b1.nazori.view.activity.NazoriSearchActivity;
import com.garrebex.vlj_v_b1.utils.StartActivityUtils;
import com.garrebex.vlj_v_b1.utils.StartButtonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.core.util.PrefsHelper;

/** The menu as TopActivity's Start opens it, behind the validity check and the login. */
@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
    /** What Start saves after the learner chose N5, kana and kanji (it adds the common levels). */
    static final String LEVELS = "voc_n5,hira_common,kan_common,voc_common,voc_nazori_hk_common";

    /** The state behind login: first start done, content installed, the levels Start saved. */
    static void behindLogin(String levels) throws Exception {
        // The comma-separated level ids written here are what MenuActivity reads when it builds
        // its sections.
        TestSupport.firstStart();
        TestSupport.installContent();
        PrefsHelper.putString2("SELECT_CLASS_CLASS_ID", levels);
        // Clears the start screens' click guards, so the first tap in a test goes through even if
        // an earlier start left them set.
        guardsOver();
    }

    static MenuActivity menu(String levels) throws Exception {
        behindLogin(levels);
        // Built only after the state above is in place, because the menu picks its sections and
        // any redirect while it starts.
        return TestSupport.start(Robolectric.buildActivity(MenuActivity.class));
    }

    /** As after the start guards' 500 ms. */
    static void guardsOver() {
        // The guards are static flags that a tap sets; tests clear them directly instead of
        // advancing the clock past the delay.
        StartActivityUtils.isClick = false;
        StartButtonUtils.isClick = false;
    }

    static SQLiteDatabase db() {
        // Opened by file path with flags 0, which is SQLiteDatabase.OPEN_READWRITE, so the tests
        // can both change and read the app's data.
        return SQLiteDatabase.openDatabase(TestSupport.context().getDatabasePath("memorization.sqlite").getPath(), null, 0);
    }

    static void sql(String sql) {
        // Each call opens and closes its own connection, so the statement is written to the file
        // before the app's adapters read it.
        SQLiteDatabase db = db();
        db.execSQL(sql);
        db.close();
    }

    /**
     * Only the first column of each row is kept, each followed by ';'. Two rows holding 5 and 7
     * give "5;7;", no rows give "", and a NULL value is appended as "null".
     */
    static String query(String sql) {
        SQLiteDatabase db = db();
        Cursor c = db.rawQuery(sql, null);
        StringBuilder b = new StringBuilder();
        while (c.moveToNext()) {
            b.append(c.getString(0)).append(';');
        }
        c.close();
        db.close();
        return b.toString();
    }

    static void mark(int wordId, int kind) {
        // Goes through the app's own adapter rather than raw SQL, opening and closing it around
        // the single setMemorization call.
        DBAdapterMemorization db = new DBAdapterMemorization(TestSupport.context());
        db.openM();
        db.setMemorization(String.valueOf(wordId), "0", kind);
        db.closeM();
    }

    /** The intent started last (earlier ones dropped), checked for its target. */
    static Intent started(Activity from, Class<?> cls) {
        // Robolectric hands back the most recently started intent; clearing the queue drops any
        // earlier ones, so the next check sees only fresh starts. If nothing was started, i is
        // null and the test fails on getComponent.
        Intent i = shadowOf(from).getNextStartedActivity();
        shadowOf(from).clearNextStartedActivities();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        guardsOver();
        return i;
    }

    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        // The new activity is built from the very intent the first one sent, so it sees the same
        // extras.
        return TestSupport.start(Robolectric.buildActivity(cls, started(from, cls)));
    }

    /** Taps a row of an expandable list the way the list does (child -1: the group row). */
    static void tap(ExpandableListView lv, int group, int child) {
        // A packed position encodes group and child in one long; getFlatListPosition then turns it
        // into the row index the list currently shows. That index depends on which groups are
        // expanded.
        long packed = child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
                : ExpandableListView.getPackedPositionForChild(group, child);
        // A fresh row view comes from the adapter because performItemClick needs a view, and the
        // row may not be laid out on screen.
        View row = child < 0 ? lv.getExpandableListAdapter().getGroupView(group, false, null, lv)
                : lv.getExpandableListAdapter().getChildView(group, child, false, null, lv);
        // performItemClick lets ExpandableListView route the tap itself: a group row toggles
        // expansion, and a child row reaches the child-click listener. idle then runs the work the
        // listener posted.
        lv.performItemClick(row, lv.getFlatListPosition(packed), 0);
        TestSupport.idle();
    }

    /**
     * Casts to TextView, so an id that names any other kind of view throws ClassCastException.
     */
    static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    /**
     * Searches the whole window, including the header views shared by the screens.
     */
    static String text(Activity a, int id) { return text(a.getWindow().getDecorView(), id); }

    static int vis(Activity a, int id) { return a.findViewById(id).getVisibility(); }

    /** Row i of a word list: its text, and the level image or own-word mark beside it. */
    static String row(ListView lv, int i) {
        // Builds row i fresh from the adapter rather than reading a laid-out child, so it works
        // even when the list was never measured.
        View row = lv.getAdapter().getView(i, null, lv);
        ImageView img = row.findViewById(R.id.myWordImageView);
        // A hidden image, or one with no drawable, counts as no mark. The row then reads as its
        // text alone, e.g. "ねこ(猫)/cat".
        if (img.getVisibility() != View.VISIBLE || img.getDrawable() == null) {
            return text(row, R.id.rowTxt);
        }
        // Robolectric records which resource a drawable was created from. Comparing it with
        // my_favorite_word tells the own-word mark apart from any other image.
        boolean mine = shadowOf(img.getDrawable()).getCreatedFromResId() == R.drawable.my_favorite_word;
        return text(row, R.id.rowTxt) + (mine ? " +mine" : " +img");
    }

    static List<Fragment> dialogs(MenuActivity m) {
        // Copied first so removeIf never changes the manager's own list. Null entries fail
        // instanceof and are dropped as well.
        List<Fragment> list = new ArrayList<>(m.getSupportFragmentManager().getFragments());
        list.removeIf(f -> !(f instanceof MenuDialog));
        return list;
    }

    @Test
    public void sectionsFollowTheSelectedLevels() throws Exception {
        // With the full LEVELS string, every section and button shows and the first placeholder
        // button stays GONE.
        MenuActivity m = menu(LEVELS);
        assertEquals("メニュー", text(m, R.id.headerTxtTitle));
        for (int id : new int[] {R.id.wordLinearLayout, R.id.menuHirakataButton, R.id.menuKanjiButton,
                R.id.nazoriContentsLinearLayout, R.id.menuHirakataNazoriButton, R.id.menuKanjiNazoriButton}) {
            assertEquals(View.VISIBLE, vis(m, id));
        }
        assertEquals(View.GONE, vis(m, R.id.menuDummyButton1));

        // Kanji only (Start adds voc_common): no vocabulary, the kanji buttons keep their place.
        PrefsHelper.putString2("SELECT_CLASS_CLASS_ID", "kan_common,voc_common");
        // Only the preference changed; a new menu instance is needed because the sections are
        // chosen while the activity starts.
        m = TestSupport.start(Robolectric.buildActivity(MenuActivity.class));
        assertFalse(m.isFinishing());
        assertEquals(View.GONE, vis(m, R.id.wordLinearLayout));
        assertEquals(View.GONE, vis(m, R.id.menuHirakataButton));
        // The placeholders become INVISIBLE rather than GONE, so they keep their space in the row.
        assertEquals(View.INVISIBLE, vis(m, R.id.menuDummyButton1));
        assertEquals(View.GONE, vis(m, R.id.menuHirakataNazoriButton));
        assertEquals(View.VISIBLE, vis(m, R.id.menuKanjiNazoriButton));
        assertEquals(View.INVISIBLE, vis(m, R.id.menuDummyButton2));

        // Vocabulary only: no kana/kanji row; tracing stays while a tracing level exists.
        PrefsHelper.putString2("SELECT_CLASS_CLASS_ID", "voc_n5,voc_common");
        m = TestSupport.start(Robolectric.buildActivity(MenuActivity.class));
        assertEquals(View.GONE, vis(m, R.id.hirakanLayout));
        assertEquals(View.VISIBLE, vis(m, R.id.menuHirakataNazoriButton));
    }

    @Test
    public void kanaOnlyOrKanjiOnlyGoesStraightToItsScreen() throws Exception {
        behindLogin("kan_common,voc_common");
        // Removing every level whose id contains "nazori" leaves the menu without a tracing
        // section, so a single kana or kanji level now redirects.
        sql("DELETE FROM level WHERE level_id LIKE '%nazori%'");
        MenuActivity m = TestSupport.start(Robolectric.buildActivity(MenuActivity.class));
        // The menu finishes itself as it starts the one screen left.
        assertTrue(m.isFinishing());
        started(m, KanjiMainActivity.class);

        // The deleted tracing levels stay deleted, so kana alone redirects too.
        PrefsHelper.putString2("SELECT_CLASS_CLASS_ID", "hira_common,voc_common");
        m = TestSupport.start(Robolectric.buildActivity(MenuActivity.class));
        assertTrue(m.isFinishing());
        started(m, HirakataMainActivity.class);
    }

    @Test
    public void eachButtonOpensItsScreen() throws Exception {
        MenuActivity m = menu(LEVELS);
        // Each pair is a view id and the screen its tap must start.
        Object[][] buttons = {{R.id.menuFreeWordButton, SearchActivity.class},
                {R.id.menuLessonButton, ClassActivity.class}, {R.id.menuHinshibetuButton, SituationActivity.class},
                {R.id.menuMyWordButton, MyWordSummaryActivity.class},
                {R.id.menuHirakataButton, HirakataMainActivity.class}, {R.id.menuKanjiButton, KanjiMainActivity.class},
                {R.id.headerImgNext, CardActivity.class}};
        for (Object[] b : buttons) {
            m.findViewById((Integer) b[0]).performClick();
            // started resets the guards after each check, so every button in the loop gets
            // through. Null extras mean each one sends a plain intent.
            assertNull(started(m, (Class<?>) b[1]).getExtras());
        }
    }

    @Test
    public void tracingButtonsAskTheModeInMenuDialog() throws Exception {
        MenuActivity m = menu(LEVELS);
        // The extra key under which the tracing mode travels as a serialized NazoriStatusInfo.
        String key = m.getString(R.string.param_nazori_status_info);
        m.findViewById(R.id.menuHirakataNazoriButton).performClick();
        TestSupport.idle();
        guardsOver(); // a second tap after the guard's 500 ms opens no second dialog
        m.findViewById(R.id.menuHirakataNazoriButton).performClick();
        TestSupport.idle();
        assertEquals(1, dialogs(m).size());
        android.app.Dialog d = ((MenuDialog) dialogs(m).get(0)).getDialog();
        assertEquals("もじ", ((com.garrebex.vlj_v_b1.customview.MenuDialogButtonView) d.findViewById(R.id.jiButton))
                .labelTextView.getText().toString());
        // Choosing a mode dismisses the dialog and starts the tracing search, marked with the ji
        // category and the hirakata type.
        d.findViewById(R.id.jiButton).performClick();
        TestSupport.idle();
        assertEquals(0, dialogs(m).size());
        NazoriStatusInfo info = (NazoriStatusInfo) started(m, NazoriSearchActivity.class).getSerializableExtra(key);
        assertTrue(info.isSearchCategoryJi() && info.isSearchTypeHirakata());

        m.findViewById(R.id.menuKanjiNazoriButton).performClick();
        TestSupport.idle();
        ((MenuDialog) dialogs(m).get(0)).getDialog().findViewById(R.id.soundButton).performClick();
        Intent i = started(m, ClassActivity.class);
        assertTrue(i.getBooleanExtra("lesson", false) && i.getBooleanExtra("nazori", false)
                && i.getBooleanExtra("nazori_sound", false));
        info = (NazoriStatusInfo) i.getSerializableExtra(key);
        assertTrue(info.isSearchCategorySound() && info.isSearchTypeKanji());

        // Runs the work left over from the previous choice before the next tap.
        TestSupport.idle();
        m.findViewById(R.id.menuKanjiNazoriButton).performClick();
        TestSupport.idle();
        ((MenuDialog) dialogs(m).get(0)).getDialog().findViewById(R.id.closeButton).performClick();
        TestSupport.idle();
        assertEquals(0, dialogs(m).size());
        assertNull(shadowOf(m).getNextStartedActivity());
    }
}
