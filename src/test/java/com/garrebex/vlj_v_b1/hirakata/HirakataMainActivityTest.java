package com.garrebex.vlj_v_b1.hirakata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.garrebex.vlj_v_b1.MenuActivity;
import com.garrebex.vlj_v_b1.PlayFragment;
import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.TestSupport;
import com.garrebex.vlj_v_b1.hirakan_common.HiraKanHelper;
import com.garrebex.vlj_v_b1.hirakan_common.HiraKanUtils;
import com.garrebex.vlj_v_b1.utils.StartActivityUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import app.core.util.PrefsHelper;

/** The kana tables, from the menu's kana button, behind the validity check and the login. */
@RunWith(RobolectricTestRunner.class)
public class HirakataMainActivityTest {
    /** What Start saves after the learner chose N5, kana and kanji (it adds the common levels). */
    public static final String LEVELS = "voc_n5,hira_common,kan_common,voc_common,voc_nazori_hk_common";

    /** The state behind login: first start done, content installed, the levels Start saved. */
    public static void behindLogin(String levels) throws Exception {
        // A new process: the helpers' static connection is not open yet (a test before may have left one).
        HiraKanHelper.closeDB();
        TestSupport.firstStart();
        TestSupport.installContent();
        PrefsHelper.putString2("SELECT_CLASS_CLASS_ID", levels);
        StartActivityUtils.isClick = false;
        // A device's player plays every sound file; it runs 300 ms.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    private static final List<ActivityController<?>> OPEN = new ArrayList<>();

    /** Starts a screen and gives its window the focus, as the device does once it shows. */
    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        OPEN.add(c);
        TestSupport.start(c);
        c.windowFocusChanged(true);
        settle(c.get());
        return c.get();
    }

    /** Idles until the loaders of the screen and its pages have delivered (they run on threads of their own). */
    public static void settle(Activity a) {
        FragmentActivity f = (FragmentActivity) a;
        boolean running = true;
        for (int i = 0; i < 100 && running; i++) {
            TestSupport.idle();
            running = f.getSupportLoaderManager().hasRunningLoaders();
            for (Fragment page : f.getSupportFragmentManager().getFragments()) {
                running |= page.isAdded() && page.getLoaderManager().hasRunningLoaders();
            }
        }
    }

    /**
     * Leaves the screens as the user does, so that their dialogs stop animating; the helpers'
     * static connection and player end too: nothing carries over into the next test.
     */
    public static void closeAll() {
        for (ActivityController<?> c : OPEN) {
            c.pause().stop().destroy();
        }
        OPEN.clear();
        TestSupport.idle();
        HiraKanHelper.closeDB();
        HiraKanUtils.stopSound();
    }

    public static Intent started(Activity from, Class<?> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        StartActivityUtils.isClick = false;
        return i;
    }

    /** Runs the main looper only: a shown sound dialog animates in the background until closed. */
    public static void mainIdle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T shown(FragmentActivity a, Class<T> cls) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return (T) f;
            }
        }
        return null;
    }

    private HirakataMainActivity main;

    @Before
    public void setUp() throws Exception {
        behindLogin(LEVELS);
        MenuActivity menu = TestSupport.start(Robolectric.buildActivity(MenuActivity.class));
        menu.findViewById(R.id.menuHirakataButton).performClick();
        main = open(HirakataMainActivity.class, started(menu, HirakataMainActivity.class));
    }

    @After
    public void tearDown() {
        closeAll();
    }

    private WebView web(int id) {
        return main.findViewById(id);
    }

    private static String url(WebView v) {
        return shadowOf(v).getLastLoadedUrl();
    }

    /** A tap on a link of a table, as the WebView asks its client; true: the table stays. */
    private boolean tap(WebView v, String link) {
        boolean handled = shadowOf(v).getWebViewClient().shouldOverrideUrlLoading(v, link);
        mainIdle();
        return handled;
    }

    /** The taps are timed by the wall clock: the last accepted one moves a second back. */
    private void aSecondLater() {
        main.lastClickedTime -= HirakataMainActivity.ACCEPT_CLICK_TIME;
    }

    @Test
    public void tablesLoadInTurnAndACellOpensItsKana() {
        WebView hira = web(R.id.hiraganaWebView);
        WebView kata = web(R.id.katakanaWebView);
        WebView moto = web(R.id.jigenWebView);
        assertTrue(url(hira), url(hira).endsWith("/files/images/hiragana_table.html"));
        assertNull(url(kata));
        shadowOf(hira).getWebViewClient().onPageFinished(hira, url(hira));
        assertTrue(url(kata).endsWith("/files/images/katakana_table.html"));
        assertNull(url(moto));
        shadowOf(kata).getWebViewClient().onPageFinished(kata, url(kata));
        assertTrue(url(moto).endsWith("/files/images/kanji_table.html"));

        main.findViewById(R.id.katakanaRadioButton).performClick();
        assertEquals(View.VISIBLE, kata.getVisibility());
        assertEquals(View.INVISIBLE, hira.getVisibility());
        assertEquals("カタカナ いちらん", ((TextView) main.findViewById(R.id.headerTxtTitle)).getText().toString());

        // The link is the app's own: the table stays, the kana's page opens.
        assertTrue(tap(kata, "vlj://3"));
        assertEquals("3", started(main, HirakataActivity.class).getStringExtra("hirakataId"));
    }

    @Test
    public void linksOpenOnlyKnownKanaAndExistingSoundsAndNotTwiceInOneSecond() {
        WebView hira = web(R.id.hiraganaWebView);
        tap(hira, "vlj://2");
        started(main, HirakataActivity.class);
        tap(hira, "vlj://4");
        assertNull(shadowOf(main).getNextStartedActivity());

        aSecondLater();
        tap(hira, "vlj://99");
        assertNull(shadowOf(main).getNextStartedActivity());

        // A sound that is not there opens nothing and leaves the next link free.
        aSecondLater();
        tap(hira, "vljs://h99/x");
        assertNull(shown(main, PlayFragment.class));
        aSecondLater();
        tap(hira, "vljs://h1/%E3%81%82");
        PlayFragment play = shown(main, PlayFragment.class);
        assertEquals("h1.mp3", play.getArguments().getString("VOICE_FILENAME"));
        assertEquals("あ", ((TextView) play.getView().findViewById(R.id.textView)).getText().toString());
        assertEquals(R.id.wordLayoutRecContainer, ((View) play.getView().getParent()).getId());

        // One player at a time; closing it frees the links again.
        aSecondLater();
        tap(hira, "vljs://h6/%E3%81%8B");
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        play.getView().findViewById(R.id.playBtnCancel).performClick();
        mainIdle();
        assertNull(shown(main, PlayFragment.class));
        assertFalse(main.isShowDialog());
    }
}
