/*
 * Robolectric tests of PlayFragment, which WordBookActivity shows in its recording container when
 * the word's sound is played. The WordDetailScreens helpers set up the logged-in state before each
 * test and close everything after it. PLAYED lists the sound files in the order they were played,
 * and advance moves the clock on so playback can end.
 */
package com.garrebex.vlj_v_b1;

import static com.garrebex.vlj_v_b1.words_detail.WordDetailScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.AsyncTask;

import com.garrebex.vlj_v_b1.words_detail.WordBookActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The word's sound, played from the word page's footer or reading. */
@RunWith(RobolectricTestRunner.class)
public class PlayFragmentTest {

    @Before
    public void setUp() throws Exception {
        behindLogin();
    }

    private static PlayFragment shown(WordBookActivity a) {
        return (PlayFragment) a.getSupportFragmentManager().findFragmentById(R.id.wordLayoutRecContainer);
    }

    @After
    public void tearDown() {
        closeAll();
    }

    @Test
    public void playsTheWordWithItsWaveAndClosesAfterTheEnd() {
        WordBookActivity a = lessonWord("3", "voc_n5/voc_n4", 1);
        a.playBtn.performClick();
        idle();
        PlayFragment play = shown(a);
        // The reading shown by default plays the w6_l file.
        assertEquals("w6_l.mp3", PLAYED.get(0));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(play.player).getState());
        AsyncTask<?, ?, ?> wave = play.animationTask;
        assertEquals(AsyncTask.Status.RUNNING, wave.getStatus());
        // A second tap while it plays opens nothing more.
        page(a).getView().findViewById(R.id.wordImgHiragana).performClick();
        idle();
        assertEquals(1, PLAYED.size());

        // After 300 ms of clock the fragment is removed, its wave task is cancelled and
        // WordBookActivity.fragmentFlag is cleared.
        advance(300);
        assertNull(shown(a));
        assertTrue(wave.isCancelled());
        assertFalse(WordBookActivity.fragmentFlag);
    }

    @Test
    public void cancelClosesAtOnceAndTheShownFormPicksTheFile() {
        WordBookActivity a = lessonWord("3", "voc_n5/voc_n4", 1);
        // After this menu tap, the same word plays its w6_s file instead.
        page(a).getView().findViewById(R.id.wordmenuImgMenu2).performClick();
        idle();
        page(a).getView().findViewById(R.id.wordImgHiragana).performClick();
        idle();
        assertEquals("w6_s.mp3", PLAYED.get(0));
        MediaPlayer player = shown(a).player;
        // Cancel removes the fragment at once and releases its player, which ends in the END
        // state.
        shown(a).getView().findViewById(R.id.playBtnCancel).performClick();
        idle();
        assertNull(shown(a));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        // Water has no long reading: its short file plays.
        a.backWord.performClick();
        idle();
        a.playBtn.performClick();
        idle();
        assertEquals("w8_s.mp3", PLAYED.get(1));
        // Lets this playback run out.
        advance(300);
    }
}
