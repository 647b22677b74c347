/*
 * Robolectric tests of HirakataActivity, the pager of kana pages, opened with the hirakataId extra
 * that a table link builds. Each test starts from HirakataMainActivityTest.behindLogin and ends
 * with closeAll, which destroys every screen open registered and closes the helpers' static
 * connection and sound. page finds the HiraKanDetailFragment whose page number matches the pager's
 * item. One test walks a page's words and its search and tracing buttons, including the tracing
 * result. The other deletes some shipped files and checks that the stroke, morphing, play and
 * record dialogs show only what exists and open one at a time.
 */
package com.garrebex.vlj_v_b1.hirakata;

import static com.garrebex.vlj_v_b1.hirakata.HirakataMainActivityTest.mainIdle;
import static com.garrebex.vlj_v_b1.hirakata.HirakataMainActivityTest.open;
import static com.garrebex.vlj_v_b1.hirakata.HirakataMainActivityTest.settle;
import static com.garrebex.vlj_v_b1.hirakata.HirakataMainActivityTest.shown;
import static com.garrebex.vlj_v_b1.hirakata.HirakataMainActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.garrebex.vlj_common.activity.PermissionActivity;
import com.garrebex.vlj_v_b1.PlayFragment;
import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.RecFragment;
import com.garrebex.vlj_v_b1.SearchActivity;
import com.garrebex.vlj_v_b1.TestSupport;
import com.garrebex.vlj_v_b1.hirakan_common.HiraKanDetailActivity;
import com.garrebex.vlj_v_b1.hirakan_common.HiraKanDetailFragment;
import com.garrebex.vlj_v_b1.hirakan_common.HiraKanUtils;
import com.garrebex.vlj_v_b1.hirakan_common.KakijyunFragment;
import com.garrebex.vlj_v_b1.hirakan_common.MorphingFragment;
import com.garrebex.vlj_v_b1.nazori.model.NazoriStatusInfo;
import com.garrebex.vlj_v_b1.nazori.view.activity.NazoriActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;

/** The kana pager as a cell of the kana table opens it, with its dialogs. */
@RunWith(RobolectricTestRunner.class)
public class HirakataActivityTest {
    @Before
    public void setUp() throws Exception {
        HirakataMainActivityTest.behindLogin(HirakataMainActivityTest.LEVELS);
    }

    @After
    public void tearDown() {
        HirakataMainActivityTest.closeAll();
    }

    /** The page the pager shows. */
    @SuppressWarnings("unchecked")
    public static <T extends HiraKanDetailFragment> T page(HiraKanDetailActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // getFragments also returns pages the pager keeps off-screen, so the page field, not
            // the order in the list, picks the shown one.
            if (f instanceof HiraKanDetailFragment && ((HiraKanDetailFragment) f).page == a.pager.getCurrentItem()) {
                return (T) f;
            }
        }
        // Returns null when no added page matches the current item; the unchecked cast fails only
        // at the caller if the type is wrong.
        return null;
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static HirakataActivity kana(String id) {
        // The intent the table's vlj:// link builds.
        return open(HirakataActivity.class,
                new Intent(TestSupport.context(), HirakataActivity.class).putExtra("hirakataId", id));
    }

    @Test
    public void pageShowsTheKanaItsWordsAndLeadsToSearchAndTracing() {
        HirakataActivity a = kana("2");
        // Kana ids start at 1 and pager items at 0, so id "2" is item 1; the traced result "6"
        // below lands on item 5 the same way.
        assertEquals(1, a.pager.getCurrentItem());
        View v = page(a).getView();
        assertEquals("i", text(v, R.id.imiWordTextView));
        assertEquals("ひらがな", text(v, R.id.hiraganaLabelTextView));
        // い and イ come from different kanji (以, 伊): two source kanji, each with its morphing.
        assertEquals(View.GONE, v.findViewById(R.id.gogenOneLayout).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.hiraganaMorphingButton2).getVisibility());
        assertEquals("いえ", text(v, R.id.tangoTextView1));
        assertEquals("いちまい", text(v, R.id.tangoTextView2));
        // い has only two words, so the third word frame is hidden.
        assertEquals(View.INVISIBLE, v.findViewById(R.id.tangoFrameLayout3).getVisibility());

        v.findViewById(R.id.searchButton).performClick();
        // started also clears StartActivityUtils.isClick, so the next tap on the page is accepted.
        assertEquals("い", started(a, SearchActivity.class).getStringExtra("search_key"));

        v.findViewById(R.id.nazoriButtonHiragana).performClick();
        ShadowActivity.IntentForResult nazori = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(NazoriActivity.class.getName(), nazori.intent.getComponent().getClassName());
        // The tracing screen is started for a result with request code 3000, and the answer
        // arrives through receiveResult below.
        assertEquals(3000, nazori.requestCode);
        NazoriStatusInfo info = (NazoriStatusInfo) nazori.intent.getSerializableExtra(
                a.getString(R.string.param_nazori_status_info));
        // It gets all six kana ids of the pager and the current item as the position.
        assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6"), info.wordIdList);
        assertEquals(1, info.position);
        assertEquals(11, info.fromActivity);
        // The kana last traced comes back as the page to show: the last one, so "next" is off.
        shadowOf(a).receiveResult(nazori.intent, Activity.RESULT_OK,
                new Intent().putExtra(a.getString(R.string.param_word_id), "6"));
        // The result moves the pager; settle waits until the new page's loaders have delivered.
        settle(a);
        assertEquals(5, a.pager.getCurrentItem());
        assertFalse(a.findViewById(R.id.wordImgNext).isEnabled());

        // う and ウ share 宇: one source kanji; no word starts with う, so no search either.
        for (int i = 0; i < 3; i++) {
            // Three taps back from item 5 reach item 2, id "3", which is う.
            a.findViewById(R.id.wordImgBack).performClick();
            settle(a);
        }
        v = page(a).getView();
        assertEquals("u", text(v, R.id.imiWordTextView));
        assertEquals(View.VISIBLE, v.findViewById(R.id.gogenOneLayout).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.gogenTwoLayout).getVisibility());
        // Without words, the first word frame and the search button are hidden.
        assertEquals(View.INVISIBLE, v.findViewById(R.id.tangoFrameLayout1).getVisibility());
        assertEquals(View.INVISIBLE, v.findViewById(R.id.searchButton).getVisibility());
        // Item 2 is not the last page, so next is enabled again.
        assertTrue(a.findViewById(R.id.wordImgNext).isEnabled());
    }

    @Test
    public void dialogsOpenOneAtATimeAndShowWhatFilesThereAre() throws Exception {
        File files = TestSupport.context().getFilesDir();
        // い: no stroke movie and no points, only the stroke-order picture; イ: nothing at all.
        for (String f : new String[] {"movies/h2_stroke_h.mp4", "images/h2_point_h.png",
                "movies/h2_stroke_k.mp4", "images/h2_point_k.png", "images/h2_kakijyun_k.png"}) {
            // The delete must succeed, so the test fails if the installed content no longer holds
            // these files. Only the hiragana stroke-order picture h2_kakijyun_h.png is left of the
            // five.
            assertTrue(new File(files, f).delete());
        }
        HirakataActivity a = kana("2");
        View v = page(a).getView();
        // With no katakana file left at all, the katakana tile is hidden.
        assertEquals(View.INVISIBLE, v.findViewById(R.id.katakanaSurfaceView).getVisibility());

        v.findViewById(R.id.hiraganaSurfaceView).performClick();
        mainIdle();
        KakijyunFragment stroke = shown(a, KakijyunFragment.class);
        Dialog d = stroke.getDialog();
        assertEquals("h2_kakijyun_h.png", stroke.mHitsujyunImageFilename);
        // Only the stroke-order picture exists, so the stroke and point choices are gone and the
        // picture is shown.
        assertEquals(View.GONE, d.findViewById(R.id.strokeRadioButton).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.pointRadioButton).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.hitsujyunImageView).getVisibility());
        assertEquals("かきじゅん", text(d.getWindow().getDecorView(), R.id.hitsujyunRadioButton));
        // Opening the stroke dialog also starts the kana's voice.
        assertTrue(HiraKanUtils.isPlaySound());
        // Nothing opens over it; closing it stops the voice.
        v.findViewById(R.id.hiraganaMorphingButton2).performClick();
        mainIdle();
        // No MorphingFragment is added while the stroke dialog is up.
        assertNull(shown(a, MorphingFragment.class));
        d.findViewById(R.id.exampleImgClose).performClick();
        mainIdle();
        assertNull(shown(a, KakijyunFragment.class));
        // Closing the dialog through its close button ends the voice.
        assertFalse(HiraKanUtils.isPlaySound());

        v.findViewById(R.id.hiraganaMorphingButton2).performClick();
        mainIdle();
        MorphingFragment morph = shown(a, MorphingFragment.class);
        // The morphing movie was not deleted, so the morphing dialog opens with it.
        assertEquals("h2_morphing_h.mp4", morph.mFilename);
        assertTrue(morph.getDialog().isShowing());
        morph.getDialog().findViewById(R.id.playBtnCancel).performClick();
        mainIdle();
        // After the morphing dialog is cancelled, the screen no longer counts a dialog as shown,
        // so the next one may open.
        assertFalse(a.isShowDialog());

        a.findViewById(R.id.wordImgPlay).performClick();
        mainIdle();
        PlayFragment play = shown(a, PlayFragment.class);
        // The voice file is named after the kana id: id "2" gives h2.mp3.
        assertEquals("h2.mp3", play.getArguments().getString("VOICE_FILENAME"));
        play.getView().findViewById(R.id.playBtnCancel).performClick();
        mainIdle();

        // Recording asks for the microphone first; once it is granted, the recorder opens.
        a.findViewById(R.id.wordImgRec).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(HirakataActivity.REQUEST_CODE_PERMISSIONS, ask.requestCode);
        // The record tap first starts PermissionActivity for a result, asking only for
        // RECORD_AUDIO.
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO), ask.intent.getStringArrayListExtra("permissions"));
        // The permission is granted at the application level, so the real PermissionActivity,
        // built from the same intent, finishes with its own result code and result intent; these
        // are handed back to the kana screen.
        shadowOf((android.app.Application) TestSupport.context()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PermissionActivity perm = Robolectric.buildActivity(PermissionActivity.class, ask.intent).setup().get();
        shadowOf(a).receiveResult(ask.intent, shadowOf(perm).getResultCode(), shadowOf(perm).getResultIntent());
        mainIdle();
        RecFragment rec = shown(a, RecFragment.class);
        assertEquals("h2.mp3", rec.getArguments().getString("VOICE_FILENAME"));
        // The recorder gets the kana's voice file and its picture, 2_h.png.
        assertEquals("2_h.png", rec.getArguments().getString("HIRAKATA_IMAGE_FILE_NAME"));
    }
}
