/*
 * Runs the launch of TopActivity and SplashActivity under Robolectric, then exercises the top
 * screen's pickers, links, secret taps, debug buttons and file browser. setUp queues background
 * work and signs the package before anything starts. It launches TopActivity and builds the splash
 * from the intent top started for a result. After 500 ms it hands the splash's result back, so
 * each test begins with the validity check's dialog shown. behindTheCheck and firstRunBranch
 * dismiss that dialog and call initialize() themselves. The pickers post from threads of their
 * own, so choose and await wait on a Handler before advancing the clock.
 */
package com.garrebex.vlj_v_b1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import app.core.util.PrefsHelper;
import app.dialog.LoginDialogFragment;
import app.dialog.MessageDialogFragment;
import app.dialog.UserAgreementDialogFragment;
import app.lang.loader.LangConfCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * The start from the launcher's TopActivity, and the top screen behind its validity check. The
 * check answers "invalid" under the project's own signature; the tests behind it close that dialog
 * and call what the valid branch calls (the first-run branch, initialize()).
 */
@RunWith(RobolectricTestRunner.class)
public class TopActivityTest {
    private TopActivity top;
    /**
     * receiveResult needs this same intent to route the splash's answer back to top.
     */
    private Intent splashIntent;
    private SplashActivity splash;

    @Before
    public void setUp() throws Exception {
        // Must come before any activity starts, so their AsyncTasks wait in the queue and idle()
        // runs them on the test thread.
        TestSupport.queueBackgroundWork();
        TestSupport.connectNetwork(false); // the language update has its own test
        // The check run on the splash's result reads this signature, so it is set before
        // TopActivity starts.
        TestSupport.signPackage();
        PrefsHelper.putBoolean2("is_permisson", true); // the microphone was asked for before
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(TestSupport.context(), TopActivity.class);
        top = TestSupport.start(Robolectric.buildActivity(TopActivity.class, launch));
        // Throws a NullPointerException if top started nothing for a result.
        splashIntent = shadowOf(top).getNextStartedActivityForResult().intent;
        splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        // Lets the splash's delayed database work and its queued tasks run until it finishes.
        TestSupport.advance(500);
        // Feeds the splash's code and data into top's onActivityResult, where the validity check
        // runs.
        shadowOf(top).receiveResult(splashIntent, shadowOf(splash).getResultCode(), shadowOf(splash).getResultIntent());
        TestSupport.idle();
    }

    // The splash's first-start setup, then the validity check's dialog and its OK.
    @Test
    public void startSetsUpTheFilesThenTheValidityCheckSendsToTheStore() throws Exception {
        assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
        File files = top.getFilesDir();
        for (String dir : new String[] {"zip", "images", "sounds", "movies", "html"}) {
            assertTrue(dir, new File(files, dir).isDirectory());
        }
        // An empty html folder would mean the directory was made but html.zip was not unpacked.
        assertTrue(new File(files, "html").list().length > 0); // html.zip unpacked
        assertTrue(PrefsHelper.getBoolean("html_move", false));
        assertTrue(PrefsHelper.getBoolean("INIT", false));
        assertFalse(PrefsHelper.getString("AP_INSTANCE_ID", "").isEmpty());
        try (SQLiteDatabase db = memorization()) {
            assertTrue(DatabaseUtils.queryNumEntries(db, "words") > 0); // copied from vocabulary.sqlite
            // A count is never negative, so this fails only if the query throws because the table
            // is missing.
            assertTrue(DatabaseUtils.queryNumEntries(db, "nazori_history") >= 0); // the DDL ran
        }
        assertEquals("English", LangConfCache.getEnglishLang().getDisplayName());

        MessageDialogFragment invalid = (MessageDialogFragment) dialog(MessageDialogFragment.class);
        Dialog d = invalid.getDialog();
        // Request id 100 marks this as the check's invalid-app dialog.
        assertEquals(100, invalid.requestId);
        assertEquals(top.getLocalizedResourceString("C42"), text(d, R.id.titleTextView));
        assertEquals(top.getLocalizedResourceString("C43"), text(d, R.id.messageTextView));
        assertEquals("MID:10000000", text(d, R.id.midTextView));
        assertFalse(top.findViewById(R.id.startBtn).hasOnClickListeners()); // initialize() not reached
        d.findViewById(R.id.button1).performClick();
        // OK of the invalid dialog opens a VIEW intent on the store path from resources.
        Intent store = shadowOf(top).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse(top.getString(R.string.app_store_path)), store.getData());
    }

    // First run behind the check: language, agreement, OK -> the login attempt.
    @Test
    public void firstRunChoosesALanguageThenTheAgreementLeadsToLogin() {
        firstRunBranch();
        LanguageSelectionFragment pick = (LanguageSelectionFragment) dialog(LanguageSelectionFragment.class);
        Dialog d = pick.getDialog();
        // On a first run the OK button is hidden, so leaving the picker needs a row.
        assertEquals(View.GONE, d.findViewById(R.id.language_selection_ok).getVisibility());
        // Both key down and key up are sent, since a dialog acts on Back at key up.
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(d.isShowing()); // only a pick ends it
        choose(d, R.id.language_selection, "English", pick.handler);

        // The "wordbook" preferences hold both the language code and its display name.
        assertEquals("en", top.getSharedPreferences("wordbook", 0).getString("select_lang", null));
        assertEquals("English", top.getSharedPreferences("wordbook", 0).getString("select_lang_disp", null));
        // A null dialog shows the picker was dismissed after the pick.
        assertNull(pick.getDialog());
        Dialog agreement = dialog(UserAgreementDialogFragment.class).getDialog();
        assertEquals("Terms of use", text(agreement, R.id.titleTextView));
        assertEquals("Agree and start", text(agreement, R.id.button1));
        assertEquals("file:///android_asset/user_agreement.html",
                shadowOf((WebView) agreement.findViewById(R.id.webView)).getLastLoadedUrl());
        agreement.findViewById(R.id.button1).performClick();
        TestSupport.idle();

        assertTrue(PrefsHelper.getBoolean("USER_AGREEMENT", false));
        Dialog login = dialog(LoginDialogFragment.class).getDialog(); // no licence yet: type 3
        assertEquals(top.getString(R.string.mid_00000013), text(login, R.id.midTextView));
        // The English pick relabels the top screen's buttons too.
        assertEquals("Grammar", ((TextView) top.findViewById(R.id.ezoesikiMenuBtn)).getText().toString());
    }

    @Test
    public void decliningTheAgreementClosesTheApp() {
        firstRunBranch();
        LanguageSelectionFragment pick = (LanguageSelectionFragment) dialog(LanguageSelectionFragment.class);
        // Picking 日本語 makes the agreement's buttons Japanese, as the next assertion checks.
        choose(pick.getDialog(), R.id.language_selection, "日本語", pick.handler);
        Dialog agreement = dialog(UserAgreementDialogFragment.class).getDialog();
        assertEquals("どういしない", text(agreement, R.id.button2));
        // button2 declines: the app finishes and USER_AGREEMENT stays false.
        agreement.findViewById(R.id.button2).performClick();
        assertTrue(top.isFinishing());
        assertFalse(PrefsHelper.getBoolean("USER_AGREEMENT", false));
    }

    // Start adds the common levels (the tracing one only with kana) and opens the menu.
    @Test
    public void startAddsTheCommonLevelsAndOpensTheMenu() {
        behindTheCheck();
        // Each pair is SELECT_CLASS_CLASS_ID before the tap and after it. An empty list becomes
        // ",voc_common". With hira_common present, voc_nazori_hk_common is added. Without a kana
        // level, an existing voc_nazori_hk_common is removed.
        String[][] cases = {
                {"", ",voc_common"},
                {"voc_n5,hira_common", "voc_n5,hira_common,voc_common,voc_nazori_hk_common"},
                {"voc_nazori_hk_common,voc_n5", "voc_n5,voc_common"},
        };
        for (String[] c : cases) {
            PrefsHelper.putString2("SELECT_CLASS_CLASS_ID", c[0]);
            top.findViewById(R.id.startBtn).performClick();
            // The stored value before the tap is the assertion message, so a failure names its
            // case.
            assertEquals(c[0], c[1], PrefsHelper.getString("SELECT_CLASS_CLASS_ID", null));
            assertEquals(MenuActivity.class.getName(),
                    shadowOf(top).getNextStartedActivity().getComponent().getClassName());
        }
        top.findViewById(R.id.ezoesikiMenuBtn).performClick();
        assertEquals(EzoeshikiMenuActivity.class.getName(),
                shadowOf(top).getNextStartedActivity().getComponent().getClassName());
    }

    // The language picker saves the choice and relabels the top screen.
    @Test
    public void languagePickerSavesTheChoice() {
        behindTheCheck();
        TextView jpn = top.findViewById(R.id.jpnBtn);
        assertEquals("日本語", jpn.getText().toString());
        jpn.performClick();
        TestSupport.idle();
        LanguageSelectionFragment pick = (LanguageSelectionFragment) dialog(LanguageSelectionFragment.class);
        // Unlike the first run, the OK button shows when the picker opens from the top screen.
        assertEquals(View.VISIBLE, pick.getDialog().findViewById(R.id.language_selection_ok).getVisibility());
        assertEquals("げんごを えらぶ", text(pick.getDialog(), R.id.language_selection_title));
        choose(pick.getDialog(), R.id.language_selection, "English", pick.handler);
        assertEquals("en", top.getSPKeyValueString("select_lang"));
        assertEquals("English", jpn.getText().toString());
        assertEquals("Grammar", ((TextView) top.findViewById(R.id.ezoesikiMenuBtn)).getText().toString());
    }

    // The class picker refuses an empty choice, then saves ids and names by descending sort.
    @Test
    public void classPickerSavesTheChosenLevels() {
        behindTheCheck();
        top.findViewById(R.id.classesBtn).performClick();
        TestSupport.idle();
        LevelSelectionFragment pick = (LevelSelectionFragment) dialog(LevelSelectionFragment.class);
        Dialog d = pick.getDialog();
        // OK with nothing chosen shows an AlertDialog with message 207 and stores nothing.
        d.findViewById(R.id.class_selection_ok).performClick();
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(top.getLocalizedResourceString("207"), shadowOf(refused).getMessage().toString());
        refused.dismiss();
        assertEquals("", PrefsHelper.getString("SELECT_CLASS_CLASS_ID", ""));

        click(d, R.id.class_selection, "N5");
        click(d, R.id.class_selection, "Kana");
        d.findViewById(R.id.class_selection_ok).performClick();
        await(pick.handler);
        TestSupport.advance(500);
        // N5 was tapped before Kana, yet both ids and names come out as Kana before N5, by sort
        // and not by tap order.
        assertEquals("hira_common,voc_n5", PrefsHelper.getString("SELECT_CLASS_CLASS_ID", null));
        assertEquals("Kana/N5", PrefsHelper.getString("SELECT_CLASS_NAME", null));
        assertEquals("Kana/N5", ((TextView) top.findViewById(R.id.classesBtn)).getText().toString());
        assertNull(pick.getDialog());
    }

    // The company and partner links, by the chosen language.
    @Test
    public void companyAndPartnerLinksFollowTheLanguage() {
        behindTheCheck();
        String base = "http://learning-app.example/app/vlj_v_b1/";
        byText(top, top.getString(R.string.top_company)).performClick();
        assertEquals(Uri.parse(base + "link_company"), shadowOf(top).getNextStartedActivity().getData());
        // Once the language is en, the same buttons open the links with an "_en" suffix.
        top.setSPKeyValueString("select_lang", "en");
        byText(top, top.getString(R.string.top_company)).performClick();
        assertEquals(Uri.parse(base + "link_company_en"), shadowOf(top).getNextStartedActivity().getData());
        byText(top, top.getString(R.string.top_partner)).performClick();
        Intent partner = shadowOf(top).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, partner.getAction());
        assertEquals(Uri.parse(base + "link_partner_en"), partner.getData());
    }

    // The four secret taps in their order force the login dialog; another order does not.
    @Test
    public void secretTapsOpenTheForcedLogin() {
        behindTheCheck();
        // The wrong order is areas 1, 2, 3, 4; the right one is 2, 4, 1, 3.
        int[] wrong = {R.id.secretArea1, R.id.secretArea2, R.id.secretArea3, R.id.secretArea4};
        int[] right = {R.id.secretArea2, R.id.secretArea4, R.id.secretArea1, R.id.secretArea3};
        for (int id : wrong) {
            top.findViewById(id).performClick();
        }
        await(top.handler);
        // 3000 ms lets the handler's delayed message run before the dialogs are checked.
        TestSupport.advance(3000);
        assertNull(find(LoginDialogFragment.class));
        for (int id : right) {
            top.findViewById(id).performClick();
        }
        await(top.handler);
        TestSupport.advance(3000);
        Dialog login = dialog(LoginDialogFragment.class).getDialog();
        // The code mid_20000013 tells this forced login from the first run's mid_00000013.
        assertEquals(top.getString(R.string.mid_20000013), text(login, R.id.midTextView));
        assertEquals(View.VISIBLE, top.findViewById(R.id.topImgDummy).getVisibility());
    }

    // The debug buttons of activity_top.
    @Test
    public void debugButtonsDoWhatTheirCodeSays() throws Exception {
        behindTheCheck();
        byText(top, "DB").performClick(); // onButton: the database copied to external storage
        File copy = new File(Environment.getExternalStorageDirectory(), "memorization2.sqlite");
        // Equal file lengths are taken as proof that the whole database was copied.
        assertEquals(top.getDatabasePath("memorization.sqlite").length(), copy.length());

        PrefsHelper.putBoolean2("nazori_init", true);
        byText(top, "Init").performClick(); // onButton2
        assertFalse(PrefsHelper.getBoolean("nazori_init", true));

        byText(top, "Test").performClick(); // onTest: a cleared history for every tracing group
        try (SQLiteDatabase db = memorization()) {
            long groups = DatabaseUtils.longForQuery(db, "select count(group_id) from nazori_word", null);
            assertTrue(groups > 0);
            // One history row with score 100, rank 3 and type 1 must exist for each group counted
            // in nazori_word.
            assertEquals(groups, DatabaseUtils.longForQuery(db,
                    "select count(*) from nazori_history where score = 100 and rank = 3 and type = 1", null));
        }
        assertEquals("なぞりクリア！(してませんけど)", ShadowToast.getTextOfLatestToast());

        // onTest2: tracing files and order.txt SQL taken from the external files folder
        File external = top.getExternalFilesDir(null);
        new File(external, "nazori").mkdirs();
        // Three bytes, so the length 3 of the copy in files/ shows it arrived.
        Files.write(new File(external, "nazori/1-0.png").toPath(), new byte[] {1, 2, 3});
        // The blank line after the first statement ends the reading, so nazori_history is emptied
        // but nazori_word keeps its rows.
        Files.write(new File(external, "order.txt").toPath(),
                "DELETE FROM nazori_history;\n\nDELETE FROM nazori_word;\n".getBytes("UTF-8"));
        byText(top, "Test2").performClick();
        assertEquals(3, new File(top.getFilesDir(), "nazori/1-0.png").length());
        try (SQLiteDatabase db = memorization()) {
            assertEquals(0, DatabaseUtils.queryNumEntries(db, "nazori_history"));
            assertTrue(DatabaseUtils.queryNumEntries(db, "nazori_word") > 0); // stops at the empty line
        }
    }

    // fileManager opens the file browser on the files folder; Back goes up.
    @Test
    public void fileManagerBrowsesTheFilesFolder() {
        behindTheCheck();
        byText(top, "Files").performClick();
        TestFileManager fm = TestSupport.start(Robolectric.buildActivity(TestFileManager.class,
                shadowOf(top).getNextStartedActivity()));
        ListView list = fm.findViewById(R.id.listView1);
        // One list row per entry of the files folder.
        assertEquals(top.getFilesDir().list().length, list.getCount());
        int html = fm.mFiles.indexOf(new File(top.getFilesDir(), "html"));
        // Tapping the html row enters that folder, so the first entry now lies inside html.
        list.performItemClick(null, html, html);
        File page = fm.mFiles.get(0);
        assertEquals(new File(top.getFilesDir(), "html"), page.getParentFile());
        // A row's text is the file name, " : " and its length in bytes.
        assertEquals(page.getName() + " : " + page.length(),
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text)).getText().toString());
        // The first Back returns to the files folder and keeps the browser open.
        fm.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(top.getFilesDir().list().length, list.getCount());
        assertFalse(fm.isFinishing());
        // Above the app's own folder the browser closes.
        fm.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(fm.isFinishing());
        // Only the third Back, from the folder above files, finishes the activity.
        fm.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(fm.isFinishing());
    }

    /** Closes the validity check's dialog; then, as the valid branch would, the top screen. */
    private void behindTheCheck() {
        ((DialogFragment) dialog(MessageDialogFragment.class)).dismiss();
        // Lets the dismissal run before initialize() builds the top screen.
        TestSupport.idle();
        top.initialize();
    }

    /** What onActivityResult does on a first run once the check has passed. */
    private void firstRunBranch() {
        ((DialogFragment) dialog(MessageDialogFragment.class)).dismiss();
        LanguageSelectionFragment fragment = LanguageSelectionFragment.newInstance(null, false);
        fragment.setOnLanguageSelectionListener(top.mLanguageSelectionListener);
        // commitAllowingStateLoss adds the picker even if the activity's state was saved.
        top.getSupportFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
        top.initialize();
        // Lets the added picker show its dialog before a test looks it up.
        TestSupport.idle();
    }

    /** Taps a row of a picker, then lets its delayed handler save and close. */
    private static void choose(Dialog d, int list, String row, Handler handler) {
        click(d, list, row);
        await(handler);
        TestSupport.advance(500);
    }

    private static void click(Dialog d, int list, String row) {
        // Each row view is built from the adapter with getView, so rows off screen count too. The
        // first row holding a view with exactly that text is clicked. No match throws.
        ListView lv = d.findViewById(list);
        for (int i = 0; i < lv.getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            if (byText((ViewGroup) v, row) != null) {
                lv.performItemClick(v, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + row);
    }

    /** The pickers and secret() post their message from a thread of their own. */
    private static void await(Handler handler) {
        // Spins up to 5 s for a message with what 0. A timeout returns silently, so a missing
        // message shows up as a later failed assertion.
        long end = System.currentTimeMillis() + 5000;
        while (!handler.hasMessages(0) && System.currentTimeMillis() < end) {
            Thread.yield();
        }
    }

    private Fragment find(Class<?> type) {
        // Returns the last matching fragment that still has a dialog. Dismissed ones, whose dialog
        // is null, are skipped. The cast assumes type is a DialogFragment.
        Fragment found = null;
        for (Fragment f : top.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null) {
                found = f;
            }
        }
        return found;
    }

    private DialogFragment dialog(Class<?> type) {
        Fragment f = find(type);
        if (f == null) {
            throw new AssertionError("no " + type.getSimpleName() + " shown");
        }
        return (DialogFragment) f;
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static View byText(Activity a, String text) {
        return byText((ViewGroup) a.getWindow().getDecorView(), text);
    }

    /** Any view (also in a gone row) whose text is exactly this. */
    private static View byText(ViewGroup group, String text) {
        // Depth first, in child order; the first match wins and visibility is not checked.
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                return v;
            }
            if (v instanceof ViewGroup) {
                View found = byText((ViewGroup) v, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private SQLiteDatabase memorization() {
        // The caller closes the handle; the database must already exist.
        return SQLiteDatabase.openDatabase(top.getDatabasePath("memorization.sqlite").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
    }
}
