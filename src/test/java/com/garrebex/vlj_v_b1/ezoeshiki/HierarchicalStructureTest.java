/*
 * Robolectric tests of HierarchicalStructure and its HierarchyFragment: three word tiles stacked
 * in rows, each with a particle image beside it, a shuffle button that steps through six
 * sentences, and a play button for the clip of the sentence shown. setUp opens the screen from the
 * menu, gives its window focus, idles, and keeps the fragment as tiles. rows reads the tiles in
 * on-screen order by their top edge and is compared with expected, which is built from ORDER and
 * the particle rule. tryIt must run before shuffle and play are enabled.
 */
package com.garrebex.vlj_v_b1.ezoeshiki;

import static com.garrebex.vlj_v_b1.EzoeshikiMenuActivityTest.openFromMenu;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.feature.HierarchyFragment;

import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;

/** The stacked-box screen: "try", the six arrangements on shuffle, and the clip of each. */
@RunWith(RobolectricTestRunner.class)
public class HierarchicalStructureTest {
    /**
     * Drawable ids name the three words; res reads back which resource each ImageView's drawable
     * came from.
     */
    private static final int ASHITA = R.drawable.img_kouzou_ashita;
    private static final int BUS = R.drawable.img_kouzou_bus;
    private static final int GAKKOU = R.drawable.img_kouzou_gakkou;
    /**
     * EXAMPLES[n], ORDER[n] and COUNTS[n] all describe sentence n, so the three arrays must keep
     * the same order and length six.
     */
    private static final int[] EXAMPLES = {R.string.example0, R.string.example1, R.string.example2,
            R.string.example3, R.string.example4, R.string.example5};
    /** The words from top to bottom in the sentence exampleN */
    private static final int[][] ORDER = {{ASHITA, BUS, GAKKOU}, {ASHITA, GAKKOU, BUS},
            {GAKKOU, ASHITA, BUS}, {GAKKOU, BUS, ASHITA}, {BUS, ASHITA, GAKKOU}, {BUS, GAKKOU, ASHITA}};

    private static final int[] COUNTS = {R.drawable.img_kouzou_count_1, R.drawable.img_kouzou_count_2,
            R.drawable.img_kouzou_count_3, R.drawable.img_kouzou_count_4, R.drawable.img_kouzou_count_5,
            R.drawable.img_kouzou_count_6};

    private ActivityController<HierarchicalStructure> controller;
    private HierarchicalStructure screen;
    private HierarchyFragment tiles;

    @Before
    public void setUp() {
        TestSupport.firstStart();
        controller = openFromMenu(R.id.hierarchicalStructure, HierarchicalStructure.class);
        screen = TestSupport.start(controller);
        controller.windowFocusChanged(true); // the window shows: the screen measures its rows
        TestSupport.idle();
        tiles = screen.fragment;
    }

    private static int res(ImageView v) {
        // Images are compared by the resource id the shadow drawable was created from, not by
        // pixels.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /** The shown words from top to bottom, each followed by the particle beside it (0: none). */
    private int[] rows() {
        ImageView[] words = {tiles.mTopImage1, tiles.mTopImage2, tiles.mTopImage3};
        ImageView[] particles = {tiles.mUnderImage1, tiles.mUnderImage2, tiles.mUnderImage3};
        // The tiles move between rows, so a field's index says nothing about its place. Sorting
        // the indices by getTop puts them top to bottom; for example, tops 200, 0 and 100 give the
        // order {1, 2, 0}.
        Integer[] order = {0, 1, 2};
        Arrays.sort(order, Comparator.comparingInt(i -> words[i].getTop()));
        int[] rows = new int[6];
        for (int r = 0; r < 3; r++) {
            ImageView word = words[order[r]];
            ImageView particle = particles[order[r]];
            // A particle must sit on the same row as the word it belongs to.
            assertEquals(word.getTop(), particle.getTop());
            rows[2 * r] = res(word);
            // A hidden particle is recorded as 0, the same value expected uses for あした.
            rows[2 * r + 1] = particle.getVisibility() == View.VISIBLE ? res(particle) : 0;
        }
        return rows;
    }

    /** What sentence n shows: あした alone, バス with で, がっこう with へ. */
    private static int[] expected(int n) {
        int[] rows = new int[6];
        for (int r = 0; r < 3; r++) {
            int w = ORDER[n][r];
            rows[2 * r] = w;
            // For example, expected(2) gives {GAKKOU, へ, ASHITA, 0, BUS, で}.
            rows[2 * r + 1] = w == BUS ? R.drawable.img_kouzou_de : w == GAKKOU ? R.drawable.img_kouzou_he : 0;
        }
        return rows;
    }

    private void tryIt() {
        // Before try, the dummy overlay is shown and both buttons are disabled.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.strImgDummy).getVisibility());
        assertFalse(tiles.mShuffle.isEnabled());
        assertFalse(tiles.mPlayButton.isEnabled());
        screen.findViewById(R.id.strBtnTry).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.strImgDummy).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.strImgBaloon).getVisibility());
        assertTrue(tiles.mShuffle.isEnabled());
        assertTrue(tiles.mPlayButton.isEnabled());
    }

    @Test
    public void shuffleSlidesTheTilesThroughTheSixSentencesAndAround() {
        assertEquals("ぶんの くみたて", ((TextView) screen.findViewById(R.id.headerTxtTitle)).getText().toString());
        assertEquals("やってみる", ((TextView) screen.findViewById(R.id.strBtnTryTextView)).getText().toString());
        // Before any shuffle the tiles show sentence 0.
        assertArrayEquals(expected(0), rows());
        tryIt();
        for (int step = 1; step <= 7; step++) {
            // step % 6 walks through sentences 1 to 5, then 0 and 1 again, so the seventh step
            // checks that the shuffle wraps around after the last sentence.
            int n = step % 6;
            screen.findViewById(R.id.strBtnShuffle).performClick();
            // Advances 400 ms so the slide finishes; isIdle then confirms the tiles have stopped
            // before their positions are read.
            TestSupport.advance(400);
            assertTrue(HierarchyFragment.isIdle(tiles));
            assertEquals(screen.getString(EXAMPLES[n]), tiles.mExampleTextView.getText().toString());
            assertEquals(COUNTS[n], res(tiles.mCountImage));
            // Comparing the strings prints both rows readably on failure, with the step number as
            // the message.
            assertEquals("step " + step, Arrays.toString(expected(n)), Arrays.toString(rows()));
        }
    }

    @Test
    public void playPlaysTheClipOfTheShownSentenceAndFreesTheButtons() throws Exception {
        // Every data source gets a 500 ms duration, so a clip ends within the 600 ms advanced
        // further on.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        tryIt();
        screen.findViewById(R.id.strBtnShuffle).performClick();
        TestSupport.advance(400);
        tiles.mPlayButton.performClick();
        // One shuffle shows sentence 1, whose clip must be the player's source.
        assertEquals(R.raw.jyubako_tutorial2, shadowOf(tiles.mPlayer).getSourceResId());
        assertTrue(tiles.mPlayer.isPlaying());
        assertFalse(tiles.mShuffle.isEnabled());
        // While a clip plays, shuffle is off and the play button is drawn at alpha 60; when the
        // clip ends, both go back to enabled and 255.
        assertEquals(60, tiles.mPlayButton.getImageAlpha());
        TestSupport.advance(600);
        assertTrue(tiles.mShuffle.isEnabled());
        assertEquals(255, tiles.mPlayButton.getImageAlpha());

        // leaving the screen mid-clip stops and releases it and frees the buttons
        tiles.mPlayButton.performClick();
        // A second tap starts the clip again and disables play.
        assertFalse(tiles.mPlayButton.isEnabled());
        // The player is kept in a local variable so its state can still be checked after the
        // pause.
        MediaPlayer clip = tiles.mPlayer;
        controller.pause();
        // END is the state of a MediaPlayer after release().
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(clip).getState());
        assertTrue(tiles.mPlayButton.isEnabled());

        for (int i = 0; i < 6; i++) { // the six clips ship as audio
            // Each of the six clips must open with a RIFF header whose bytes 8 to 11 read WAVE,
            // the layout of a WAV file. The read must return all 12 bytes in one call.
            try (InputStream in = screen.getResources().openRawResource(tiles.tutorialResList[i])) {
                byte[] head = new byte[12];
                assertEquals(12, in.read(head));
                assertEquals("RIFF", new String(head, 0, 4, "US-ASCII"));
                assertEquals("WAVE", new String(head, 8, 4, "US-ASCII"));
            }
        }
    }
}
