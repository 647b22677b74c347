/*
 * Robolectric tests drive NazoriActivity, where the characters of a word are traced and judged.
 * startFromWordDetail builds it from a NazoriStatusInfo and uses await, which advances simulated
 * time, until freshBody finds the first body page untouched and uncovered. trace sends touch
 * events through the window along the stroke points the view holds, or into the canvas corner.
 * judgeDialog, judge and dialogView read the result dialog, and count queries history rows in the
 * ActiveAndroid database. The tests check scores, saved history, level changes, dialog buttons and
 * the result intent.
 */
package com.garrebex.vlj_v_b1.nazori.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.activeandroid.Cache;
import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.TestSupport;
import com.garrebex.vlj_v_b1.nazori.model.NazoriStatusInfo;
import com.garrebex.vlj_v_b1.nazori.model.nazoridata.PointData;
import com.garrebex.vlj_v_b1.nazori.otto.NazoriTotalJudge;
import com.garrebex.vlj_v_b1.nazori.view.NazoriView;
import com.garrebex.vlj_v_b1.nazori.view.fragment.JudgeDialog;
import com.garrebex.vlj_v_b1.nazori.view.fragment.NazoriBodyFragment;
import com.garrebex.vlj_v_b1.utils.StartActivityUtils;
import com.garrebex.vlj_v_b1.utils.StartButtonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.core.util.PrefsHelper;

/** Tracing a word's characters, judging, history rows, the level and the result to the caller. */
@RunWith(RobolectricTestRunner.class)
public class NazoriActivityTest {
    /**
     * Kept so tearDown can destroy the activity; it stays null in a test that never starts one.
     */
    private ActivityController<NazoriActivity> controller;

    @Before
    public void setUp() throws Exception {
        behindLogin();
    }

    /** Behind the validity check and login: databases, content, and the classes Start saved. */
    public static void behindLogin() throws Exception {
        // These click guards are static and outlive a test, so both are cleared first.
        StartActivityUtils.isClick = false;
        StartButtonUtils.isClick = false;
        TestSupport.firstStart();
        TestSupport.installContent();
        // Saves the chosen class ids, tracing included, as Start would.
        PrefsHelper.putString2("SELECT_CLASS_CLASS_ID", "voc_n5,hira_common,kan_common,voc_common,voc_nazori_hk_common");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Takes the activity through pause, stop and destroy in that order, then runs what
            // those steps posted.
            controller.pause().stop().destroy();
            TestSupport.idle();
        }
    }

    /** As the word detail pager starts it for the hiragana of word 8 among the nouns 1, 2, 3, 8, 11. */
    public static NazoriActivity startFromWordDetail(ActivityController<NazoriActivity>[] holder) {
        // Position 3 picks "8" in the id list, the word whose hiragana is traced.
        NazoriStatusInfo info = new NazoriStatusInfo(1, 1001,
                new ArrayList<>(Arrays.asList("1", "2", "3", "8", "11")), 3, 31, true);
        // The one-slot array hands the controller back to the caller, which must destroy it.
        holder[0] = Robolectric.buildActivity(NazoriActivity.class, NazoriActivity.newInstance(TestSupport.context(), info));
        NazoriActivity a = TestSupport.start(holder[0]);
        await(() -> freshBody(a, 0) != null);
        return a;
    }

    private NazoriActivity start() {
        @SuppressWarnings("unchecked")
        ActivityController<NazoriActivity>[] holder = new ActivityController[1];
        NazoriActivity a = startFromWordDetail(holder);
        controller = holder[0];
        return a;
    }

    /** The loads run on RxJava's threads: lets time pass until the condition holds. */
    public static void await(BooleanSupplier condition) {
        // At most 100 steps of 50 ms, five seconds of simulated time, ending early once the
        // condition holds; the final assert fails the test on timeout.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            TestSupport.advance(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The untouched body page of that character, once no mask or overlay covers it; else null. */
    public static NazoriBodyFragment freshBody(NazoriActivity a, int item) {
        // A page that is not current, or one under the mask or the click frame, cannot take
        // touches yet, so null is returned.
        if (a.presenter.bodyPager.getCurrentItem() != item || a.findViewById(R.id.maskView).getVisibility() != View.GONE
                || a.findViewById(R.id.clickFrameLayout).getVisibility() != View.GONE) {
            return null;
        }
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof NazoriBodyFragment && ((NazoriBodyFragment) f).position == item && f.getView() != null
                    && ((NazoriBodyFragment) f).nazoriView.presenter.nowStrokeNumber == 0) {
                return (NazoriBodyFragment) f;
            }
        }
        return null;
    }

    /**
     * Traces the current character through the window as a finger does (overlays on top take the
     * touches): close follows each stroke's points 3 px off, far scribbles in the canvas corner.
     */
    public static void trace(NazoriActivity a, boolean close) {
        int item = a.presenter.bodyPager.getCurrentItem();
        await(() -> freshBody(a, item) != null);
        NazoriView v = freshBody(a, item).nazoriView;
        int[] at = new int[2];
        // The location is in window coordinates because touches go to the decor view, where any
        // overlay on top gets them first.
        v.getLocationInWindow(at);
        View window = a.getWindow().getDecorView();
        SparseArray<SparseArray<PointData>> strokes = v.presenter.strokePointDataArray;
        for (int s = 0; s < strokes.size(); s++) {
            SparseArray<PointData> p = strokes.get(s);
            // A close trace visits all points of the stroke; a far one makes 3 moves at (5,5),
            // (10,10) and (15,15) and lifts at (15,15).
            int n = close ? p.size() : 3;
            touch(window, MotionEvent.ACTION_DOWN, at, close ? p.get(0).x + 3 : 5, close ? p.get(0).y + 3 : 5);
            for (int i = 0; i < n; i++) {
                touch(window, MotionEvent.ACTION_MOVE, at, close ? p.get(i).x + 3 : 5 + 5 * i, close ? p.get(i).y + 3 : 5 + 5 * i);
            }
            // The finger lifts where the last move was, so a close trace ends on the stroke's last
            // point.
            touch(window, MotionEvent.ACTION_UP, at, close ? p.get(n - 1).x + 3 : 15, close ? p.get(n - 1).y + 3 : 15);
        }
        TestSupport.idle();
    }

    private static void touch(View window, int action, int[] at, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // The point is shifted by the view's place in the window, with meta state 0.
        MotionEvent e = MotionEvent.obtain(t, t, action, at[0] + x, at[1] + y, 0);
        window.dispatchTouchEvent(e);
        e.recycle();
    }

    public static JudgeDialog judgeDialog(NazoriActivity a) {
        // Null until a word has been judged.
        return (JudgeDialog) a.getSupportFragmentManager().findFragmentByTag("judgeDialog");
    }

    public static NazoriTotalJudge judge(NazoriActivity a) {
        // The total judgement travels serialized in the dialog's arguments.
        return (NazoriTotalJudge) judgeDialog(a).getArguments().getSerializable(JudgeDialog.NAZORI_TOTAL_JUDGE);
    }

    public static View dialogView(NazoriActivity a, int id) {
        return judgeDialog(a).getDialog().findViewById(id);
    }

    public static int count(String sql) {
        Cursor c = Cache.openDatabase().rawQuery(sql, null);
        // Reads column 0 of the first row, so it suits count(*) queries only.
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void closeTraceOfEveryCharacterPassesRaisesTheLevelAndReturnsTheWord() {
        NazoriActivity a = start();
        // The header pages are the word groups of 1, 8 and 11 (ひと, みず, ほん); みず is shown.
        assertEquals(Arrays.asList("19", "21", "25"), a.presenter.idList);
        assertEquals(1, a.presenter.headerPager.getCurrentItem());
        // One body page for each of the two characters of みず.
        assertEquals(2, a.presenter.bodyPager.getAdapter().getCount());
        assertEquals(1, freshBody(a, 0).level);

        trace(a, true);
        // The first character is judged and the body moves on to the second.
        assertEquals(1, a.presenter.bodyPager.getCurrentItem());
        // The first character is judged without a dialog; the dialog opens only once the last
        // character is traced.
        assertNull(judgeDialog(a));
        trace(a, true);

        NazoriTotalJudge judge = judge(a);
        // Two perfect characters average 100 and raise level 1 to 2 without clearing the word.
        assertEquals(100, judge.averageScore);
        assertEquals(1, judge.oldLevel);
        assertEquals(2, judge.newLevel);
        assertFalse(judge.isCleared);
        // One history row for the word at rank 1, and one single row for each of its two
        // characters.
        assertEquals(1, count("select count(*) from nazori_history where nazori_word_id = 21 and type = 1 and rank = 1 and score = 100"));
        assertEquals(2, count("select count(*) from nazori_single_history h inner join nazori_history n on n.id = h.nazori_history_id where n.nazori_word_id = 21 and h.score = 100"));

        // "Go to level 2": the word is traced again at level 2.
        assertEquals(View.GONE, dialogView(a, R.id.button1).getVisibility());
        assertEquals(View.VISIBLE, dialogView(a, R.id.button2).getVisibility());
        dialogView(a, R.id.button2).performClick();
        await(() -> freshBody(a, 0) != null && freshBody(a, 0).level == 2);
        assertNull(judgeDialog(a));
        // The rank searched follows the new level.
        assertEquals(2, a.presenter.nazoriSearchBean.rank);

        a.onClickBackBtn(null);
        assertTrue(a.isFinishing());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("8", result.getStringExtra(a.getString(R.string.param_word_id)));
        // The result names the word traced, "8", for the caller.
        assertTrue(result.getBooleanExtra("isLong", false));
    }

    @Test
    public void farTraceFailsAndTheRetryKeepsTheLevel() {
        NazoriActivity a = start();
        trace(a, false);
        trace(a, false);

        // Far traces score 0 and are flagged wrong, yet a history row is still saved and the level
        // stays at 1.
        assertEquals(0, judge(a).averageScore);
        assertEquals(1, judge(a).newLevel);
        assertTrue(judge(a).isWrongNazori);
        assertEquals(1, count("select count(*) from nazori_history where nazori_word_id = 21 and rank = 1 and score = 0"));
        assertEquals(View.GONE, dialogView(a, R.id.button2).getVisibility());
        assertEquals(View.VISIBLE, dialogView(a, R.id.button1).getVisibility());
        // The first button retries the word at the same level.
        dialogView(a, R.id.button1).performClick();
        await(() -> freshBody(a, 0) != null);
        assertEquals(1, freshBody(a, 0).level);
        assertEquals(1, a.presenter.nazoriSearchBean.rank);
    }

    @Test
    public void leavingTheLastPointBeforeLiftingMissesTheEndPoint() {
        NazoriActivity a = start();
        NazoriView v = freshBody(a, 0).nazoriView;
        int[] at = new int[2];
        v.getLocationInWindow(at);
        View window = a.getWindow().getDecorView();
        SparseArray<PointData> p = v.presenter.strokePointDataArray.get(0);
        PointData last = p.get(p.size() - 1);
        touch(window, MotionEvent.ACTION_DOWN, at, p.get(0).x + 3, p.get(0).y + 3);
        for (int i = 0; i < p.size(); i++) {
            touch(window, MotionEvent.ACTION_MOVE, at, p.get(i).x + 3, p.get(i).y + 3);
        }
        // A move away to the corner comes between the last point and the lift.
        touch(window, MotionEvent.ACTION_MOVE, at, 5, 5);
        touch(window, MotionEvent.ACTION_UP, at, last.x + 3, last.y + 3);
        TestSupport.idle();
        // The stroke's start point was reached but not its end point, since the finger left it
        // before lifting.
        assertTrue(v.presenter.startPointArray.get(0));
        assertFalse(v.presenter.endPointArray.get(0));
    }

    @Test
    public void passAtLevelThreeClearsTheWordAndOffersTheNextOne() {
        // Played before up to level 3 (a pass at level 2 makes 3 the level to play).
        Cache.openDatabase().execSQL("insert into nazori_history (nazori_word_id, score, type, rank, created) values (21, 90, 1, 2, 1)");
        NazoriActivity a = start();
        assertEquals(3, freshBody(a, 0).level);
        trace(a, true);
        trace(a, true);

        assertTrue(judge(a).isCleared);
        // A pass at level 3 clears the word and keeps the level at 3; only the third button, to
        // the next word, is offered.
        assertEquals(3, judge(a).newLevel);
        assertEquals(View.GONE, dialogView(a, R.id.button1).getVisibility());
        assertEquals(View.GONE, dialogView(a, R.id.button2).getVisibility());
        assertEquals(View.VISIBLE, dialogView(a, R.id.button3).getVisibility());
        dialogView(a, R.id.button3).performClick();
        // The next word is group 25, the last header page.
        await(() -> a.presenter.nazoriSearchBean.groupId == 25 && freshBody(a, 0) != null);
        assertEquals(2, a.presenter.headerPager.getCurrentItem());
    }

    @Test
    public void tapOnAWriteCellBeforeJudgingKeepsTheCharacterToTrace() {
        NazoriActivity a = start();
        a.presenter.getShowNazoriHeaderFragment().presenter.writeLayout.getChildAt(1)
                .findViewById(R.id.writeImageView).performClick();
        // Tapping the second write cell and waiting 400 ms leaves the first character on screen.
        TestSupport.advance(400);
        assertEquals(0, a.presenter.bodyPager.getCurrentItem());
        trace(a, true);
        // The trace still judges the first character and moves on to the second.
        assertEquals(1, a.presenter.bodyPager.getCurrentItem());
    }

    @Test
    public void kanaAndKanjiDetailScreensOpenTheCharactersOfTheirPages() {
        // As the kana detail's katakana button starts it on page 2 (イ) of the kana 1-6.
        controller = Robolectric.buildActivity(NazoriActivity.class, NazoriActivity.newInstance(TestSupport.context(),
                new NazoriStatusInfo(1, 1001, new ArrayList<>(Arrays.asList("1", "2", "3", "4", "5", "6")), 1, 12, false)));
        NazoriActivity a = TestSupport.start(controller);
        await(() -> freshBody(a, 0) != null);
        assertEquals(Arrays.asList("7", "8", "9", "10", "11", "12"), a.presenter.idList);
        assertEquals(1, a.presenter.headerPager.getCurrentItem());
        assertEquals("イ", a.presenter.nazoriSearchBean.word);
        // The first activity is destroyed before the controller field is reused for the second.
        controller.pause().stop().destroy();

        // As the kanji detail starts it on page 3 (本) of the kanji; 107 has no tracing.
        controller = Robolectric.buildActivity(NazoriActivity.class, NazoriActivity.newInstance(TestSupport.context(),
                new NazoriStatusInfo(1, 1002, new ArrayList<>(Arrays.asList("101", "102", "103", "107")), 2, 21, false)));
        NazoriActivity k = TestSupport.start(controller);
        await(() -> freshBody(k, 0) != null);
        assertEquals(Arrays.asList("13", "14", "15"), k.presenter.idList);
        assertEquals("本", k.presenter.nazoriSearchBean.word);
        k.onClickBackBtn(null);
        // Back from the kanji tracing returns the kanji id "103" to the caller.
        assertEquals("103", shadowOf(k).getResultIntent().getStringExtra(k.getString(R.string.param_word_id)));
    }
}
