/*
 * Tests the settings screen, opened from the menu at LEVELS with the header's Next button, using
 * the static helpers imported from MenuActivityTest. One test flips each switch and reads it back
 * from the wordbook and PrefsHelper stores and from a new screen, then changes the stored class
 * list to show which sections appear. Another checks that reset asks first, then clears marks,
 * tracing history and trace files. The last covers the two policy links, the open-source page and
 * closing with Back.
 */
package com.garrebex.vlj_v_b1;

import static com.garrebex.vlj_v_b1.MenuActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;

import app.core.util.PrefsHelper;

/** The settings screen that the header's Next opens, and the open-source page. */
@RunWith(RobolectricTestRunner.class)
public class CardActivityTest {

    /**
     * Goes through the menu so the screen starts from the intent the menu builds; follow turns
     * that started intent into the CardActivity under test.
     */
    static CardActivity settings() throws Exception {
        MenuActivity m = menu(LEVELS);
        m.findViewById(R.id.headerImgNext).performClick();
        return follow(m, CardActivity.class);
    }

    /**
     * A new CardActivity with no extras, used to prove that the switches and sections come from
     * storage and not from an earlier instance.
     */
    static CardActivity again() { return TestSupport.start(Robolectric.buildActivity(CardActivity.class)); }

    /**
     * Reads a switch's state from the drawable resource it was created from. Any drawable other
     * than the two switch images fails here instead of being read as on or off.
     */
    static boolean on(Activity a, int id) {
        int res = shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
        assertTrue(res == R.drawable.img_switch_on || res == R.drawable.img_switch_off);
        return res == R.drawable.img_switch_on;
    }

    @Test
    public void switchesAreStoredAndSectionsFollowTheLevels() throws Exception {
        CardActivity c = settings();
        assertEquals("せってい", text(c, R.id.headerTxtTitle));
        assertEquals("English", text(c, R.id.engWordBookDispTxt));
        for (int id : new int[] {R.id.tangoSettingLayout, R.id.kanjiSettingLayout, R.id.elmLayoutInit}) {
            assertEquals(View.VISIBLE, vis(c, id));
        }
        // Every switch starts on, and each tap must turn only that switch off.
        for (int id : new int[] {R.id.hiraganaDispImg, R.id.kanjiDispImg, R.id.engWordBookDispImg, R.id.KanjiImageView,
                R.id.onImageView, R.id.kunImageView, R.id.tangoreiImageView}) {
            assertTrue(on(c, id));
            c.findViewById(id).performClick();
            assertFalse(on(c, id));
        }
        // A second tap on kanjiDispImg turns it back on, so the stored values below include both
        // states: hiragana and english false, kanji true.
        c.findViewById(R.id.kanjiDispImg).performClick();
        SharedPreferences wordbook = c.getSharedPreferences("wordbook", 0);
        assertFalse(wordbook.getBoolean("hiragana", true));
        assertTrue(wordbook.getBoolean("kanji", false));
        assertFalse(wordbook.getBoolean("english", true));
        // The kanji card switches are kept through PrefsHelper under FLASH_*_ALL keys, apart from
        // the wordbook preferences.
        for (String key : new String[] {"FLASH_KANJI_ALL", "FLASH_ONYOMI_ALL", "FLASH_KUNYOMI_ALL", "FLASH_KANJIREI_ALL"}) {
            assertFalse(PrefsHelper.getBoolean(key, true));
        }
        c = again();
        assertFalse(on(c, R.id.hiraganaDispImg));
        assertTrue(on(c, R.id.kanjiDispImg));
        assertFalse(on(c, R.id.onImageView));

        // A new SELECT_CLASS_CLASS_ID followed by a restart shows that the sections are chosen
        // from the stored class list each time the screen starts.
        PrefsHelper.putString2("SELECT_CLASS_CLASS_ID", "kan_common,voc_common");
        c = again();
        assertEquals(View.GONE, vis(c, R.id.tangoSettingLayout));
        assertEquals(View.VISIBLE, vis(c, R.id.kanjiSettingLayout));

        // With the tracing levels deleted and hira_common chosen, both the kanji section and
        // elmLayoutInit are hidden.
        sql("DELETE FROM level WHERE level_id LIKE '%nazori%'");
        PrefsHelper.putString2("SELECT_CLASS_CLASS_ID", "hira_common,voc_common");
        c = again();
        assertEquals(View.GONE, vis(c, R.id.kanjiSettingLayout));
        assertEquals(View.GONE, vis(c, R.id.elmLayoutInit));
    }

    @Test
    public void resetClearsLearningRecordsAfterConfirmation() throws Exception {
        CardActivity c = settings();
        // Two marked words, read back by query as values joined with ';', give "1;2;" before
        // reset.
        mark(6, 1);
        mark(9, 2);
        // A tracing history row in each table and a file under files/nazori give reset something
        // to delete in every store it clears.
        sql("INSERT INTO nazori_history VALUES (1, 1, 90, 1, 3, 0)");
        sql("INSERT INTO nazori_single_history VALUES (1, 1, 1, 90, 0, 'a.json')");
        File nazori = new File(c.getFilesDir(), "nazori");
        nazori.mkdirs();
        new File(nazori, "a.json").createNewFile();
        String marks = "SELECT is_memorization FROM memorization ORDER BY word_id";

        c.findViewById(R.id.initBtn).performClick();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("がくしゅうの きろくを すべて けします。よろしいですか。", shadowOf(d).getMessage().toString());
        // The negative button cancels: after idle, the marks are still "1;2;".
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertEquals("1;2;", query(marks));

        guardsOver();
        c.findViewById(R.id.initBtn).performClick();
        MyWordEditActivityTest.confirm();
        assertEquals("0;0;", query(marks));
        // The cleared marks are written to user_data_upload_memorization with flag 1, in the same
        // word order they had before reset.
        assertEquals("1;2;", query("SELECT is_memorization FROM user_data_upload_memorization WHERE flag = 1 ORDER BY word_id"));
        assertEquals("", query("SELECT id FROM nazori_history UNION ALL SELECT id FROM nazori_single_history"));
        // The trace file is deleted but the nazori folder itself remains.
        assertEquals(0, nazori.list().length);
    }

    @Test
    public void linksOpenSourcePageAndClosing() throws Exception {
        CardActivity c = settings();
        c.findViewById(R.id.privacyPolicyTxt).performClick();
        Intent web = shadowOf(c).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // Both links open ACTION_VIEW with the URL taken from string resources, so the test
        // follows whatever the resources hold.
        assertEquals(c.getString(R.string.privacypolicy), web.getDataString());
        c.findViewById(R.id.userAgreementTxt).performClick();
        assertEquals(c.getString(R.string.termofuse), shadowOf(c).getNextStartedActivity().getDataString());

        c.findViewById(R.id.openSourceTxt).performClick();
        OpenSourceActivity o = follow(c, OpenSourceActivity.class);
        assertEquals("オープンソース ライセンス", text(o, R.id.headerTxtTitle));
        assertEquals(View.INVISIBLE, vis(o, R.id.headerImgNext));
        ArrayList<View> licence = new ArrayList<>();
        o.getWindow().getDecorView().findViewsWithText(licence, "Apache License", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, licence.size());
        o.findViewById(R.id.headerImgBack).performClick();
        assertTrue(o.isFinishing());

        // Back through onKeyDown closes settings with RESULT_CANCELED.
        c.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(c.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(c).getResultCode());
    }
}
