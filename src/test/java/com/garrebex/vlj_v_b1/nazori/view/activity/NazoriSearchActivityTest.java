/*
 * Robolectric tests that drive the kana tracing search screen, reaching it through the menu, the
 * mode dialog or the lesson picker, check its lists and status filters, and check the
 * NazoriStatusInfo carried by the intent that opens tracing. Every activity is started through
 * start, which records its controller so tearDown can dismantle it. Every tap goes through a
 * helper that first clears the two static click guards, so taps in quick succession are not
 * ignored. Lists load asynchronously, so checks wait through await on conditions over the adapters
 * instead of asserting at once.
 */
package com.garrebex.vlj_v_b1.nazori.view.activity;

import static com.garrebex.vlj_v_b1.nazori.view.activity.NazoriActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.activeandroid.Cache;
import com.garrebex.vlj_v_b1.ClassActivity;
import com.garrebex.vlj_v_b1.MenuActivity;
import com.garrebex.vlj_v_b1.MenuDialog;
import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.TestSupport;
import com.garrebex.vlj_v_b1.nazori.model.NazoriStatusInfo;
import com.garrebex.vlj_v_b1.nazori.utils.SoundUtils;
import com.garrebex.vlj_v_b1.utils.StartActivityUtils;
import com.garrebex.vlj_v_b1.utils.StartButtonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The tracing search by character (reading or lesson) and by sound, and what it opens. */
@RunWith(RobolectricTestRunner.class)
public class NazoriSearchActivityTest {
    /**
     * Every controller this test built, in start order, so tearDown can pause, stop and destroy
     * each one.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        NazoriActivityTest.behindLogin();
    }

    @After
    public void tearDown() {
        // Walks backwards so a screen is destroyed before the screen that started it, e.g.
        // NazoriActivity, then NazoriSearchActivity, then MenuActivity.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            controllers.get(i).pause().stop().destroy();
        }
        TestSupport.idle();
    }

    /**
     * The controller is registered before the activity starts, so tearDown also covers a start
     * that fails part way.
     */
    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        controllers.add(c);
        return TestSupport.start(c);
    }

    /** The activity the screen started last, once the 500 ms tap guards are over. */
    private static Intent started(Activity from, Class<?> cls) {
        // Takes one recorded start and then clears the rest, so the next call sees only later
        // starts; a null here fails the test in the assertion below.
        Intent i = shadowOf(from).getNextStartedActivity();
        shadowOf(from).clearNextStartedActivities();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    /** As after the 500 ms in which the tap and start guards ignore further taps. */
    private static void guardsOver() {
        // Both flags are static and shared by every screen and test, so a tap left pending by one
        // test would block the next one without this reset.
        StartActivityUtils.isClick = false;
        StartButtonUtils.isClick = false;
    }

    private static void tap(View v) {
        guardsOver();
        v.performClick();
        TestSupport.idle();
    }

    /** MenuActivity as Start opens it; its kana tracing button, then the mode in MenuDialog. */
    private MenuActivity menuDialogChoice(int button) {
        MenuActivity m = start(MenuActivity.class, new Intent(TestSupport.context(), MenuActivity.class));
        tap(m.findViewById(R.id.menuHirakataNazoriButton));
        for (Fragment f : m.getSupportFragmentManager().getFragments()) {
            if (f instanceof MenuDialog) {
                tap(((MenuDialog) f).getDialog().findViewById(button));
            }
        }
        return m;
    }

    /** Taps a group (child -1) or child row the way the expandable list does. */
    private static void tap(ExpandableListView lv, int group, int child) {
        // A group and a child are packed differently, and getFlatListPosition maps the packed
        // value to the row index; a child of a collapsed group has no flat row, which is why the
        // tests expand a group before tapping its child.
        long packed = child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
                : ExpandableListView.getPackedPositionForChild(group, child);
        // A fresh row is built from the adapter, because performItemClick needs only a view
        // argument and the row need not be on screen.
        View row = child < 0 ? lv.getExpandableListAdapter().getGroupView(group, false, null, lv)
                : lv.getExpandableListAdapter().getChildView(group, child, false, null, lv);
        guardsOver();
        lv.performItemClick(row, lv.getFlatListPosition(packed), 0);
        TestSupport.idle();
    }

    private static NazoriStatusInfo tracing(Intent intent) {
        assertEquals(NazoriActivity.class.getName(), intent.getComponent().getClassName());
        // The status info travels as a Serializable extra under a key read from a string resource.
        return (NazoriStatusInfo) intent.getSerializableExtra(TestSupport.context().getString(R.string.param_nazori_status_info));
    }

    private static void listIs(NazoriSearchActivity s, String... groups) {
        // Compares the adapter's word ids in order, so a reordered list fails just as a wrong one
        // does.
        await(() -> Arrays.asList(groups).equals(s.adapter.getList()));
    }

    private static void lessonsAre(NazoriSearchActivity s, int... children) {
        await(() -> {
            // lessonAdapter stays null until the lessons load; children[g] is the expected word
            // count of group g.
            if (s.lessonAdapter == null || s.lessonAdapter.getGroupCount() != children.length) {
                return false;
            }
            for (int g = 0; g < children.length; g++) {
                if (s.lessonAdapter.getChildrenCount(g) != children[g]) {
                    return false;
                }
            }
            return true;
        });
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void byCharacterTheReadingSearchFiltersByStatusAndOpensTheTracing() {
        // あ cleared (level 3 passed), い being played (level 1 passed).
        Cache.openDatabase().execSQL("insert into nazori_history (nazori_word_id, score, type, rank, created) values (1, 100, 1, 3, 1), (2, 100, 1, 1, 2)");
        // In the by-character mode, the dialog opens the search screen directly.
        MenuActivity m = menuDialogChoice(R.id.jiButton);
        NazoriSearchActivity s = start(NazoriSearchActivity.class, started(m, NazoriSearchActivity.class));
        assertEquals(View.VISIBLE, s.findViewById(R.id.searchLayout).getVisibility());
        // The full list holds every word id in display order; row 0 is あ (id 1) and row 1 is い (id
        // 2).
        listIs(s, "1", "2", "23", "3", "4", "5", "6", "19", "25", "21", "7", "8", "9", "10", "11", "12");
        await(() -> "い".equals(rowText(s.searchListView.getChildAt(1), R.id.rowTxt)));
        // あ has a rank 3 pass and shows the clear icon, while い, with only a rank 1 pass, shows
        // Rank 2.
        assertEquals(View.VISIBLE, s.searchListView.getChildAt(0).findViewById(R.id.clearIconImageView).getVisibility());
        assertEquals("Rank 2", rowText(s.searchListView.getChildAt(1), R.id.levelTextView));

        s.searchEditWord.setText("い");
        s.searchEditWord.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Searching for い keeps the three words 2, 23 and 8.
        listIs(s, "2", "23", "8");

        s.searchEditWord.setText("");
        // The status buttons are siblings of the All button: child 1 leaves only the cleared あ,
        // child 2 only the partly passed い, and child 3 every word with no history.
        ViewGroup status = (ViewGroup) s.findViewById(R.id.nazoriStatusAllRadioButton).getParent();
        tap(status.getChildAt(1));
        listIs(s, "1");
        tap(status.getChildAt(2));
        listIs(s, "2");
        tap(status.getChildAt(3));
        listIs(s, "23", "3", "4", "5", "6", "19", "25", "21", "7", "8", "9", "10", "11", "12");

        guardsOver();
        // With the no-history filter on, row 1 is word 3, so the intent carries position 1 and the
        // filtered list, in which index 1 is "3".
        s.searchListView.performItemClick(s.searchListView.getChildAt(1), 1, 0);
        NazoriStatusInfo info = tracing(started(s, NazoriActivity.class));
        assertEquals(51, info.fromActivity);
        assertEquals(1, info.position);
        assertEquals("3", info.wordIdList.get(1));
        assertEquals(1, info.searchCategory);
    }

    @Test
    public void byCharacterTheLessonPickerRoundTripListsTheLessonsWords() {
        // Started directly with a status info instead of through the menu, so this test has no
        // history rows.
        NazoriSearchActivity s = start(NazoriSearchActivity.class,
                NazoriSearchActivity.newInstance(TestSupport.context(), new NazoriStatusInfo(1, 1001)));
        tap(s.findViewById(R.id.lessonRadioButton));
        // The lesson button opens the picker for a result, and that request is replayed below by
        // hand.
        ShadowActivity.IntentForResult picker = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(NazoriSearchActivity.REQUEST_CODE_LESSON, picker.requestCode);
        // The picker runs as its own activity on the recorded intent; tapping group 1 sets the
        // result that receiveResult hands back to the search screen.
        ClassActivity c = start(ClassActivity.class, picker.intent);
        ExpandableListView groups = c.findViewById(R.id.classExpandableListView);
        await(() -> groups.getExpandableListAdapter() != null && groups.getExpandableListAdapter().getGroupCount() == 3);
        tap(groups, 1, -1);
        shadowOf(s).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(c).getResultIntent());

        // Genre 2 of N5: lesson 3 with みず, lesson 4 with いえ.
        lessonsAre(s, 1, 1);
        assertEquals("N5 まいにち Every day", s.lessonButton.getText().toString());
        assertEquals(View.VISIBLE, s.lessonExpandableListView.getVisibility());
        // With no history, the cleared filter empties both lessons, and All restores one word in
        // each.
        tap(((ViewGroup) s.findViewById(R.id.nazoriStatusAllRadioButton).getParent()).getChildAt(1));
        lessonsAre(s, 0, 0);
        tap(s.findViewById(R.id.nazoriStatusAllRadioButton));
        lessonsAre(s, 1, 1);

        s.lessonExpandableListView.expandGroup(1);
        tap(s.lessonExpandableListView, 1, 0);
        NazoriStatusInfo info = tracing(started(s, NazoriActivity.class));
        // Only the tapped lesson's single word is sent, so its position is 0.
        assertEquals(Arrays.asList("23"), info.wordIdList);
        assertEquals(0, info.position);

        // The lesson button's sibling clears the chosen lesson, hiding the lesson list and
        // blanking the label.
        tap(((ViewGroup) s.lessonButton.getParent()).getChildAt(1));
        assertEquals(View.GONE, s.lessonExpandableListView.getVisibility());
        assertEquals("", s.lessonButton.getText().toString());
    }

    @Test
    public void bySoundTheGroupPickerOpensTheLessonsWithHiddenWordsToTraceByEar() {
        // みず was passed by sound: lesson 3 is complete.
        Cache.openDatabase().execSQL("insert into nazori_history (nazori_word_id, score, type, rank, created) values (21, 80, 2, 1, 1)");
        // In the by-sound mode, the dialog goes to the group picker instead of the search screen.
        MenuActivity m = menuDialogChoice(R.id.soundButton);
        ClassActivity c = start(ClassActivity.class, started(m, ClassActivity.class));
        ExpandableListView groups = c.findViewById(R.id.classExpandableListView);
        await(() -> groups.getExpandableListAdapter() != null && groups.getExpandableListAdapter().getGroupCount() > 1);
        tap(groups, 1, -1);
        NazoriSearchActivity s = start(NazoriSearchActivity.class, started(c, NazoriSearchActivity.class));

        // The text search is hidden in this mode; only the lesson list is shown.
        assertEquals(View.GONE, s.findViewById(R.id.searchLayout).getVisibility());
        lessonsAre(s, 1, 1);
        // Lesson 3's only word has a sound pass, so its group row shows the status icon; lesson
        // 4's word is shown as ** so it is not read.
        View lesson3 = s.lessonAdapter.getGroupView(0, false, null, s.lessonExpandableListView);
        View word = s.lessonAdapter.getChildView(1, 0, true, null, s.lessonExpandableListView);
        await(() -> lesson3.findViewById(R.id.statusImageView).getVisibility() == View.VISIBLE
                && "**".equals(rowText(word, R.id.rowTxt)));

        s.lessonExpandableListView.expandGroup(1);
        tap(s.lessonExpandableListView, 1, 0);
        Intent tracing = started(s, NazoriActivity.class);
        // Category 2 marks the tracing session as by sound.
        assertEquals(2, tracing(tracing).searchCategory);

        // The word is heard first, then traced by ear: a pass clears it at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Clears the static player, so the wait below sees the one this tracing screen creates.
        SoundUtils.player = null;
        ActivityController<NazoriActivity> t = Robolectric.buildActivity(NazoriActivity.class, tracing);
        controllers.add(t);
        NazoriActivity a = TestSupport.start(t);
        await(() -> SoundUtils.player != null && SoundUtils.player.isPlaying());
        NazoriActivityTest.trace(a, true);
        NazoriActivityTest.trace(a, true);
        assertTrue(NazoriActivityTest.judge(a).isCleared);
        // The pass is stored as one sound row (type 2) at rank 1 with score 100 for word 23.
        assertEquals(1, NazoriActivityTest.count("select count(*) from nazori_history where nazori_word_id = 23 and type = 2 and rank = 1 and score = 100"));
    }
}
