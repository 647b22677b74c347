/*
 * Tests ClassActivity in its three uses. From the menu it is the lesson list, with counts and
 * known/not-yet filters, and it opens WordListActivity. For MyWordEditActivity it is a picker that
 * returns a lesson or none. For the tracing search it is a group picker that either returns the
 * group or opens NazoriSearchActivity. A last test checks that a pause during loading still leaves
 * a full list after resume. Data comes from the LEVELS fixture through MenuActivityTest's helpers.
 */
package com.garrebex.vlj_v_b1;

import static com.garrebex.vlj_v_b1.MenuActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.garrebex.vlj_v_b1.nazori.model.NazoriStatusInfo;
import com.garrebex.vlj_v_b1.nazori.view.activity.NazoriSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The lesson list and its picker modes. */
@RunWith(RobolectricTestRunner.class)
public class ClassActivityTest {

    /** "label name (count)" of a lesson row as the list shows it. */
    static String child(ExpandableListView lv, int g, int c) {
        // Asks the adapter for a new child view instead of finding one on screen, so rows of
        // collapsed groups can be read too. trim drops the space left when the id text is empty.
        View row = lv.getExpandableListAdapter().getChildView(g, c, false, null, lv);
        return (text(row, R.id.rowIdTxt) + " " + text(row, R.id.rowTxt) + " " + text(row, R.id.rowTxtCount)).trim();
    }

    static void filter(Activity a, int id) {
        a.findViewById(id).performClick();
        // idle lets the filter's reload finish, so the next child() call reads the new counts.
        TestSupport.idle();
    }

    @Test
    public void lessonsWithCountsFilterAndOpenTheWordList() throws Exception {
        MenuActivity m = menu(LEVELS);
        m.findViewById(R.id.menuLessonButton).performClick();
        ClassActivity c = follow(m, ClassActivity.class);
        ExpandableListView lv = c.findViewById(R.id.classExpandableListView);
        assertEquals(3, lv.getExpandableListAdapter().getGroupCount());
        assertTrue(lv.isGroupExpanded(2));
        assertEquals("ひと People (3)", child(lv, 0, 0));
        assertEquals("たべもの Food (3)", child(lv, 1, 0));
        assertEquals("いえで At home (2)", child(lv, 1, 1));
        assertEquals("きょうしつ Classroom (4)", child(lv, 2, 0));

        // After two words are marked, filterKnown shows Food (1): the counts cover only the words
        // the filter keeps.
        mark(6, 1);
        mark(7, 2);
        filter(c, R.id.filterKnown);
        assertEquals("たべもの Food (1)", child(lv, 1, 0));
        tap(lv, 0, 0); // no word of this lesson is remembered: nothing opens
        assertNull(shadowOf(c).getNextStartedActivity());
        // The intent carries REMEMBER_STATUS 1 for the known filter and COUNT 1, the filtered row
        // count rather than the lesson's 3.
        tap(lv, 1, 0);
        Intent i = started(c, WordListActivity.class);
        assertEquals("3", i.getStringExtra("LESSON_ID"));
        assertEquals(1, i.getIntExtra("REMEMBER_STATUS", -9));
        assertEquals(1, i.getIntExtra("COUNT", 0));
        assertEquals("voc_n5", i.getStringExtra("LEVEL_ID"));
        assertEquals(1, i.getIntExtra("TYPE", 0));
        // TITLE is the group name followed by the lesson name.
        assertEquals("まいにち Every day たべもの Food", i.getStringExtra("TITLE"));

        // The filter counts need not add up to the total: of Food's 3 words, 1 counts as known and
        // 1 as not yet, while People keeps all 3.
        filter(c, R.id.filterNotYet);
        assertEquals("たべもの Food (1)", child(lv, 1, 0));
        assertEquals("ひと People (3)", child(lv, 0, 0));
        filter(c, R.id.filterAll);
        assertEquals("たべもの Food (3)", child(lv, 1, 0));
    }

    @Test
    public void myWordLessonPickerReturnsTheLessonOrNone() throws Exception {
        behindLogin(LEVELS);
        MyWordEditActivity e = TestSupport.start(Robolectric.buildActivity(MyWordEditActivity.class));
        e.findViewById(R.id.lessonButton).performClick();
        // The picker is built from the exact intent MyWordEditActivity sent; its extras put it in
        // picker mode, with no favourites header and the none button shown.
        IntentForResult req = shadowOf(e).getNextStartedActivityForResult();
        assertEquals(MyWordEditActivity.REQUEST_CODE_SELECT_LESSON, req.requestCode);
        ClassActivity c = TestSupport.start(Robolectric.buildActivity(ClassActivity.class, req.intent));
        assertEquals("レッスンを えらぶ", text(c, R.id.headerTxtTitle));
        assertEquals(View.GONE, vis(c, R.id.includeFavorite));
        assertEquals(View.VISIBLE, vis(c, R.id.noSelectButtonLayout));

        // Picking Classroom returns lessonId as the String "5", which the editor stores as the int
        // 5.
        tap((ExpandableListView) c.findViewById(R.id.classExpandableListView), 2, 0);
        assertTrue(c.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        Intent result = shadowOf(c).getResultIntent();
        assertEquals("5", result.getStringExtra("lessonId"));
        assertEquals("きょうしつ Classroom", result.getStringExtra("lessonName"));
        shadowOf(e).receiveResult(req.intent, Activity.RESULT_OK, result);
        assertEquals(5, e.mSelectLessonId);
        assertEquals("きょうしつ Classroom", text(e, R.id.lessonButton));

        c = TestSupport.start(Robolectric.buildActivity(ClassActivity.class, req.intent));
        // The none button answers "-1", which the editor maps to DEFAULT_LESSON_ID with the label
        // えらばない.
        c.findViewById(R.id.noSelectButton).performClick();
        result = shadowOf(c).getResultIntent();
        assertEquals("-1", result.getStringExtra("lessonId"));
        shadowOf(e).receiveResult(req.intent, Activity.RESULT_OK, result);
        assertEquals(MyWordEditActivity.DEFAULT_LESSON_ID, e.mSelectLessonId);
        assertEquals("えらばない", text(e, R.id.lessonButton));
    }

    @Test
    public void tracingGroupPickerReturnsOrOpensTheGroup() throws Exception {
        MenuActivity m = menu(LEVELS);
        // The search is built through its own newInstance, so its intent is the one the app
        // builds; tapping the lesson radio button then asks ClassActivity for a group.
        NazoriSearchActivity s = TestSupport.start(Robolectric.buildActivity(NazoriSearchActivity.class,
                NazoriSearchActivity.newInstance(TestSupport.context(), new NazoriStatusInfo(1, 1002))));
        s.findViewById(R.id.lessonRadioButton).performClick();
        TestSupport.idle();
        IntentForResult req = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(NazoriSearchActivity.REQUEST_CODE_LESSON, req.requestCode);
        ClassActivity c = TestSupport.start(Robolectric.buildActivity(ClassActivity.class, req.intent));
        ExpandableListView lv = c.findViewById(R.id.classExpandableListView);
        assertEquals(3, lv.getExpandableListAdapter().getGroupCount());
        assertEquals(View.GONE, vis(c, R.id.noSelectButtonLayout));
        // A tap with child -1 targets the group row. In this mode it finishes with that group's id
        // "2", its name and its level instead of expanding it.
        tap(lv, 1, -1);
        assertTrue(c.isFinishing());
        Intent result = shadowOf(c).getResultIntent();
        // The result keys come from the param_* string resources, so the sender and the receiver
        // read the same names.
        assertEquals("2", result.getStringExtra(c.getString(R.string.param_lesson_id)));
        assertEquals("まいにち Every day", result.getStringExtra(c.getString(R.string.param_lesson_name)));
        assertEquals("voc_n5", result.getStringExtra(c.getString(R.string.param_level_id)));
        shadowOf(s).receiveResult(req.intent, Activity.RESULT_OK, result);
        assertTrue(text(s, R.id.lessonButton).contains("まいにち Every day"));
        guardsOver();

        // By sound (the menu dialog's second button): a group tap opens the tracing search.
        m.findViewById(R.id.menuHirakataNazoriButton).performClick();
        TestSupport.idle();
        ((MenuDialog) dialogs(m).get(0)).getDialog().findViewById(R.id.soundButton).performClick();
        c = follow(m, ClassActivity.class);
        lv = c.findViewById(R.id.classExpandableListView);
        assertFalse(lv.isGroupExpanded(0));
        // Here a group tap opens NazoriSearchActivity with group id "1" and the sound category,
        // instead of returning a result.
        tap(lv, 0, -1);
        NazoriSearchActivity n = follow(c, NazoriSearchActivity.class);
        assertEquals("1", n.getIntent().getStringExtra(c.getString(R.string.param_lesson_id)));
        assertTrue(n.getNazoriStatusInfo().isSearchCategorySound());
    }

    @Test
    public void aLoadCutShortByAPauseRunsAgainOnResume() throws Exception {
        MenuActivity m = menu(LEVELS);
        m.findViewById(R.id.menuLessonButton).performClick();
        // pause() straight after setup() interrupts the list load, so resume() has to start it
        // again; idle lets it finish, and the three groups show that it did.
        ClassActivity c = Robolectric.buildActivity(ClassActivity.class, started(m, ClassActivity.class))
                .setup().pause().resume().get();
        TestSupport.idle();
        ExpandableListView lv = c.findViewById(R.id.classExpandableListView);
        assertEquals(3, lv.getExpandableListAdapter().getGroupCount());
    }
}
