package com.garrebex.vlj_v_b1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.core.util.PrefsHelper;
import app.core.util.Utils;
import app.dialog.DiffUpdateDialogFragment;
import app.dialog.InfoListDialogFragment;
import app.dialog.LoginDialogFragment;
import app.dialog.MessageDialogFragment;
import app.dialog.ProgressDialogFragment;

import com.garrebex.vlj_common.connection.bean.AuthResultBean;
import com.garrebex.vlj_common.connection.bean.DiffUrl;
import com.garrebex.vlj_common.connection.bean.Information;
import com.garrebex.vlj_common.connection.bean.MyWordList;
import com.garrebex.vlj_common.connection.bean.WordList;

import net.arnx.jsonic.JSON;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.BindException;
import java.util.ArrayList;

import standin.AuthHandler;
import standin.ContentHandler;
import standin.StandInServer;

/**
 * Login, licence state and what lies behind login on the launcher's TopActivity.
 * Its validity check answers "invalid" under the project's own signature; each test then works
 * behind it, as the valid branch leaves the screen (initialize() done), by calling the login and
 * auth methods; the sign-in stand-in always refuses, so what a sign-in reply carries is handed to
 * authSuccess from the content stand-in's diff list.
 */
@RunWith(RobolectricTestRunner.class)
public class TopLoginTest {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private StandInServer server;
    private TopActivity top;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; server == null; i++) {
            try {
                server = new StandInServer(new File("stubs/server/packs")).start();
            } catch (BindException e) {
                if (i == 100) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
        Utils.failureTimes.clear(); // statics start empty in a fresh process
        ProgressDialogFragment.progressBar = null;
        TestSupport.firstStart();
        TestSupport.connectNetwork(true);
        TestSupport.signPackage();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(TestSupport.context(), TopActivity.class);
        top = TestSupport.start(Robolectric.buildActivity(TopActivity.class, launch));
        shadowOf(top).receiveResult(shadowOf(top).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        TestSupport.idle();
        assertEquals("MID:10000000", text(message(100), R.id.midTextView)); // the check said invalid
        closeDialogs();
        top.initialize(); // as the valid branch leaves the screen
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // The login dialog, a login the stand-in refuses, the Wi-Fi button.
    @Test
    public void loginGoesToTheServerAndShowsItsRefusal() {
        top.startLoginActivity(false, top.getString(R.string.mid_00000013), false);
        TestSupport.idle();
        Dialog login = last(LoginDialogFragment.class).getDialog();
        assertEquals("00000013", text(login, R.id.midTextView));
        assertEquals(c("C11"), text(login, R.id.button2));
        TextView ok = login.findViewById(R.id.button1);
        assertFalse(ok.isEnabled());
        ((EditText) login.findViewById(R.id.loginUserEditText)).setText("alice");
        assertFalse(ok.isEnabled());
        login.findViewById(R.id.button3).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(top).getNextStartedActivity().getAction());

        type(login.findViewById(R.id.loginPassEditText), "secret");
        assertTrue(ok.isEnabled());
        ok.performClick();
        TestSupport.idle();
        MessageDialogFragment refusal = message(6);
        assertEquals("MID:10000006", text(refusal, R.id.midTextView));
        assertEquals(c("C32"), text(refusal, R.id.messageTextView));
        refusal.getDialog().findViewById(R.id.button1).performClick();
        TestSupport.idle();
        assertEquals("10000006", text(last(LoginDialogFragment.class).getDialog(), R.id.midTextView));
        assertEquals("", PrefsHelper.getString("SESSION_ID", ""));
        assertEquals(0, PrefsHelper.getLong("VALID_PERIOD", 0));
    }

    // Each refusal code the sign-in server knows has its message and MID; OK leads on from it.
    @Test
    public void eachRefusalCodeHasItsDialog() {
        String[][] codes = {{"4", "C30"}, {"5", "C31"}, {"7", "C33"}, {"90", "C34"}, {"99", "C36"},
                {"101", "C35"}, {"2", "C29"}, {"1", "C28"}};
        for (String[] code : codes) {
            int cd = Integer.parseInt(code[0]);
            top.authFailure(cd, "refused", "");
            TestSupport.idle();
            MessageDialogFragment refusal = message(cd);
            assertEquals(String.format("MID:100%05d", cd), text(refusal, R.id.midTextView));
            assertEquals(c(code[1]).replace("XXX", code[0]), text(refusal, R.id.messageTextView));
            refusal.getDialog().findViewById(R.id.button1).performClick();
            TestSupport.idle();
            if (cd > 2) {
                assertEquals(String.format("100%05d", cd), text(last(LoginDialogFragment.class).getDialog(), R.id.midTextView));
            }
            closeDialogs();
        }
        assertTrue(top.isFinishing()); // 2: this app may not use the service
        assertEquals(top.getString(R.string.app_store_path), shadowOf(top).getNextStartedActivity().getDataString());
    }

    // Failures within authFailureMillisecond lock login (C50) without asking the server,
    // until authProhibitionMillisecond has passed.
    @Test
    public void repeatedFailuresLockLoginWithoutAskingTheServer() {
        TestSupport.connectNetwork(false);
        top.startLoginActivity(false, top.getString(R.string.mid_00000013), false);
        int times = Integer.parseInt(top.getString(R.string.authFailureTimes));
        for (int i = 1; i <= times; i++) {
            TestSupport.idle();
            login("alice", "secret");
            MessageDialogFragment failure = message(81);
            assertEquals("MID:10000081", text(failure, R.id.midTextView));
            assertEquals(i < times ? c("C40").replace("XXX", "100") : c("C50"),
                    text(failure, R.id.messageTextView));
            failure.getDialog().findViewById(R.id.button1).performClick();
        }
        TestSupport.connectNetwork(true);
        int asked = AuthHandler.ASKED.get();
        TestSupport.idle();
        login("alice", "secret");
        assertEquals(c("C50"), text(message(81), R.id.messageTextView));
        assertEquals(asked, AuthHandler.ASKED.get());

        long prohibition = Long.parseLong(top.getString(R.string.authProhibitionMillisecond));
        PrefsHelper.putLong2("failure_start_time", System.currentTimeMillis() - prohibition - 1000);
        message(81).getDialog().findViewById(R.id.button1).performClick();
        TestSupport.idle();
        login("alice", "secret");
        assertEquals(c("C32"), text(message(6), R.id.messageTextView));
        assertEquals(asked + 1, AuthHandler.ASKED.get());
    }

    // Cancel asks first within a period (1/2), only hides the overlay when forced (10), and
    // closes the app without content (3).
    @Test
    public void cancelFollowsTheAuthType() {
        View overlay = top.findViewById(R.id.topImgDummy);
        PrefsHelper.putBoolean2("isDiffDownloaded", true);
        PrefsHelper.putLong2("GRACE_PERIOD", System.currentTimeMillis() + DAY);
        top.startLoginActivity(false, top.getString(R.string.mid_00000012), false);
        TestSupport.idle();
        Dialog login = last(LoginDialogFragment.class).getDialog();
        assertEquals(c("C12"), text(login, R.id.button2));
        login.findViewById(R.id.button2).performClick();
        TestSupport.idle();
        MessageDialogFragment confirm = message(1001);
        assertEquals(c("C38"), text(confirm, R.id.messageTextView));
        assertEquals(View.VISIBLE, overlay.getVisibility());
        confirm.getDialog().findViewById(R.id.button1).performClick();
        assertEquals(View.GONE, overlay.getVisibility());

        overlay.setVisibility(View.VISIBLE);
        top.startLoginActivity(true, top.getString(R.string.mid_20000013), false);
        TestSupport.idle();
        last(LoginDialogFragment.class).getDialog().findViewById(R.id.button2).performClick();
        TestSupport.idle();
        assertEquals(View.GONE, overlay.getVisibility());
        assertFalse(top.isFinishing());

        PrefsHelper.putBoolean2("isDiffDownloaded", false);
        top.startLoginActivity(false, top.getString(R.string.mid_00000012), false);
        TestSupport.idle();
        login = last(LoginDialogFragment.class).getDialog();
        assertEquals(c("C11"), text(login, R.id.button2));
        login.findViewById(R.id.button2).performClick();
        assertTrue(top.isFinishing());
    }

    // The stored licence state decides where connectToServer goes (through the agreement's OK).
    @Test
    public void authTypeLeadsWhereConnectToServerSendsIt() {
        long now = System.currentTimeMillis();
        top.onUserAgreementOK(); // expired (nothing stored yet)
        TestSupport.idle();
        assertEquals("00000013", text(last(LoginDialogFragment.class).getDialog(), R.id.midTextView));

        closeDialogs();
        PrefsHelper.putBoolean2("isDiffDownloaded", true);
        PrefsHelper.putLong2("GRACE_PERIOD", now + DAY);
        top.onUserAgreementOK();
        TestSupport.idle();
        Dialog login = last(LoginDialogFragment.class).getDialog();
        assertEquals("00000012", text(login, R.id.midTextView));
        assertEquals(c("C12"), text(login, R.id.button2));

        closeDialogs();
        PrefsHelper.putString2("USER_ID", "alice");
        PrefsHelper.putString2("SESSION_ID", "session-of-a-past-login");
        PrefsHelper.putLong2("VALID_PERIOD", now + DAY);
        top.onUserAgreementOK(); // valid and online: the session is refreshed, the stand-in refuses it
        TestSupport.idle();
        assertEquals("10000003", text(last(LoginDialogFragment.class).getDialog(), R.id.midTextView));
        assertEquals(0, PrefsHelper.getLong("VALID_PERIOD", -1));
        assertEquals(0, PrefsHelper.getLong("GRACE_PERIOD", -1));

        closeDialogs();
        TestSupport.connectNetwork(false);
        PrefsHelper.putLong2("VALID_PERIOD", now + DAY);
        top.onUserAgreementOK(); // valid and offline with content: used as it is
        TestSupport.idle();
        assertNull(last(DialogFragment.class));
        assertEquals(View.GONE, top.findViewById(R.id.topImgDummy).getVisibility());

        PrefsHelper.putString2("key_id", "key-of-another-device");
        top.onUserAgreementOK();
        TestSupport.idle();
        assertEquals("MID:10000000", text(message(100), R.id.midTextView));
        assertEquals(c("C43"), text(message(100), R.id.messageTextView));
        assertEquals("", PrefsHelper.getString("SESSION_ID", null));
        assertEquals(0, PrefsHelper.getLong("VALID_PERIOD", -1));
    }

    // Size dialog, download, hash check, unzip: media in files/, SQL applied, level added.
    @Test
    public void contentUpdateBringsTheNewLevel() throws Exception {
        AuthResultBean result = contentReply();
        top.authSuccess(result);
        TestSupport.idle();
        Dialog size = last(DiffUpdateDialogFragment.class).getDialog();
        assertEquals("00000020", text(size, R.id.midTextView));
        assertEquals(c("C21").replace("XXX", "0.1"), text(size, R.id.sizeLabel));
        assertEquals(c("C11"), text(size, R.id.button2));
        size.findViewById(R.id.button1).performClick();
        TestSupport.idle();

        File files = top.getFilesDir();
        assertTrue(new File(files, "images/w301.png").isFile());
        assertTrue(new File(files, "sounds/w303_s.mp3").isFile());
        assertEquals(0, new File(files, "zip").list().length);
        assertEquals("会社", query("select short_kanji from words where id = 301"));
        assertEquals("N3-1,6/1", query("select level_name || '/' || contents_version from level where level_id = 'voc_n3'"));
        assertTrue(PrefsHelper.getBoolean("isDiffDownloaded", false));
        assertTrue(PrefsHelper.getString("SELECT_CLASS_CLASS_ID", "").contains("voc_n3"));
        assertEquals(View.GONE, top.findViewById(R.id.topImgDummy).getVisibility());
        assertNull(last(DialogFragment.class));
    }

    // A zip whose hash differs from the list fails the check with its dialog and is removed.
    @Test
    public void wrongHashFailsTheCheck() throws Exception {
        AuthResultBean result = contentReply();
        for (DiffUrl diff : result.getDiffurl_list()) {
            diff.setHash(diff.getHash().replace('a', 'b').replace('0', '1'));
        }
        top.authSuccess(result);
        TestSupport.idle();
        last(DiffUpdateDialogFragment.class).getDialog().findViewById(R.id.button1).performClick();
        TestSupport.idle();
        MessageDialogFragment failure = message(1010);
        assertEquals("MID:10001010", text(failure, R.id.midTextView));
        assertEquals(c("C37"), text(failure, R.id.messageTextView));
        assertEquals(0, new File(top.getFilesDir(), "zip").list().length);
        assertEquals("0", query("select count(*) from words where id = 301"));
        assertFalse(PrefsHelper.getBoolean("isDiffDownloaded", false));
        failure.getDialog().findViewById(R.id.button2).performClick();
        assertTrue(top.isFinishing());
    }

    // The server's learning data is restored on OK (my_words, memorization), not on No.
    @Test
    public void userDataIsRestoredOnOk() throws Exception {
        AuthResultBean result = new AuthResultBean();
        result.setInfo_list(new ArrayList<>());
        WordList word = new WordList();
        word.setWord_id(6);
        word.setWord_memorization(1);
        result.getWord_list().add(word);
        MyWordList myWord = new MyWordList();
        myWord.setMy_word_kanji("お茶");
        myWord.setMy_word_yomigana("おちゃ");
        myWord.setMy_word_bokokugo("tea");
        myWord.setMy_word_card_id("1");
        myWord.setMy_word_lesson_id("3");
        myWord.setMy_word_situation_id("1001");
        result.getMy_word_list().add(myWord);

        top.authSuccess(result);
        TestSupport.idle();
        assertEquals("MID:10001000", text(message(1000), R.id.midTextView));
        message(1000).getDialog().findViewById(R.id.button2).performClick();
        TestSupport.idle();
        assertEquals("0", query("select count(*) from my_words"));

        top.authSuccess(result);
        TestSupport.idle();
        message(1000).getDialog().findViewById(R.id.button1).performClick();
        TestSupport.idle();
        assertEquals("お茶", query("select short_kanji from my_words"));
        assertEquals("1", query("select is_memorization from memorization where word_id = 6 and register_type = 0"));
        assertEquals("1", query("select count(*) from user_data_upload_my_words"));
        assertFalse(top.dbAdapterM.isOpen());
        assertNull(last(DialogFragment.class));
    }

    // Another user's sign-in clears this device's data and rebuilds the databases.
    @Test
    public void anotherUserClearsTheDataFirst() throws Exception {
        PrefsHelper.putString2("SUCCESS_USER_ID", "alice");
        PrefsHelper.putBoolean2("isDiffDownloaded", true);
        TestSupport.installContent();
        SQLiteDatabase db = memorization(SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("insert into memorization (word_id, is_memorization, register_type) values (6, 1, 0)");
        db.close();
        top.startLoginActivity(false, top.getString(R.string.mid_00000013), false);
        TestSupport.idle();
        login("bob", "secret"); // refused, but the dialog's values stay
        closeDialogs();

        AuthResultBean result = new AuthResultBean();
        result.setInfo_list(new ArrayList<>());
        top.authSuccess(result);
        TestSupport.idle();
        MessageDialogFragment other = message(2000);
        assertEquals(c("C44"), text(other, R.id.messageTextView));
        other.getDialog().findViewById(R.id.button2).performClick();
        TestSupport.idle();
        assertEquals("10002000", text(last(LoginDialogFragment.class).getDialog(), R.id.midTextView));
        closeDialogs();

        top.authSuccess(result);
        TestSupport.idle();
        message(2000).getDialog().findViewById(R.id.button1).performClick();
        TestSupport.idle();
        assertEquals(0, new File(top.getFilesDir(), "images").list().length);
        assertEquals("0", query("select count(*) from memorization"));
        assertEquals("bob", PrefsHelper.getString("SUCCESS_USER_ID", ""));
        assertTrue(PrefsHelper.getBoolean("USER_AGREEMENT", false));
        assertTrue(PrefsHelper.getBoolean("INIT", false));
        assertFalse(PrefsHelper.getBoolean("isDiffDownloaded", false));
        assertEquals("0", query("select count(*) from nazori_history"));
        // The tracing tables are made anew with the column the tracing screen reads.
        assertEquals("0", query("select count(init_json_file_a) from nazori_single"));
        assertEquals(View.GONE, top.findViewById(R.id.topImgDummy).getVisibility());
    }

    // Notices are listed with each date once; OK closes them.
    @Test
    public void noticesAreListed() {
        AuthResultBean result = new AuthResultBean();
        result.setInfo_list(new ArrayList<>());
        result.getInfo_list().add(notice("<b>New</b> lessons", "2024/04/01"));
        result.getInfo_list().add(notice("Maintenance", "2024/04/01"));
        result.getInfo_list().add(notice("Welcome", "2024/03/01"));
        top.authSuccess(result);
        TestSupport.idle();
        InfoListDialogFragment notices = last(InfoListDialogFragment.class);
        assertEquals(c("C26"), text(notices.getDialog(), R.id.informationTitleTextView));
        ListView list = notices.getDialog().findViewById(R.id.information_list);
        assertEquals(3, list.getAdapter().getCount());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals(View.GONE, second.findViewById(R.id.information_date).getVisibility());
        assertEquals("Maintenance", ((TextView) second.findViewById(R.id.information_message)).getText().toString());
        View third = list.getAdapter().getView(2, null, list);
        assertEquals("2024/03/01", ((TextView) third.findViewById(R.id.information_date)).getText().toString());
        notices.getDialog().findViewById(R.id.information_ok).performClick();
        TestSupport.idle();
        assertNull(last(DialogFragment.class));
        // No class was selected, so no class name is either.
        assertEquals("", PrefsHelper.getString("SELECT_CLASS_CLASS_ID", ""));
        assertEquals("", PrefsHelper.getString("SELECT_CLASS_NAME", null));
    }

    private AuthResultBean contentReply() throws Exception {
        String login = JSON.encode(top.createServerLoginBean());
        AuthResultBean result = JSON.decode(new ContentHandler(server).diffs(login), AuthResultBean.class);
        result.setInfo_list(new ArrayList<>());
        return result;
    }

    private static Information notice(String html, String day) {
        Information info = new Information();
        info.setInfo(html);
        info.setInfo_start_day(day);
        return info;
    }

    private void login(String user, String password) {
        Dialog login = last(LoginDialogFragment.class).getDialog();
        ((EditText) login.findViewById(R.id.loginUserEditText)).setText(user);
        type(login.findViewById(R.id.loginPassEditText), password);
        login.findViewById(R.id.button1).performClick();
        TestSupport.idle();
    }

    private static void type(EditText field, String text) {
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        field.setText(text);
    }

    private String c(String code) {
        return top.getLocalizedResourceString(code);
    }

    private <T> T last(Class<T> type) {
        T found = null;
        for (Fragment f : top.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                found = type.cast(f);
            }
        }
        return found;
    }

    private MessageDialogFragment message(int requestId) {
        MessageDialogFragment found = null;
        for (Fragment f : top.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageDialogFragment && f.getArguments().getInt("request_id") == requestId) {
                found = (MessageDialogFragment) f;
            }
        }
        assertNotNull("dialog " + requestId, found);
        return found;
    }

    private void closeDialogs() {
        for (Fragment f : top.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) {
                ((DialogFragment) f).dismissAllowingStateLoss();
            }
        }
        TestSupport.idle();
    }

    private static String text(DialogFragment dialog, int id) {
        return text(dialog.getDialog(), id);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private SQLiteDatabase memorization(int mode) {
        return SQLiteDatabase.openDatabase(top.getDatabasePath("memorization.sqlite").getPath(), null, mode);
    }

    private String query(String sql) {
        SQLiteDatabase db = memorization(SQLiteDatabase.OPEN_READONLY);
        try {
            return DatabaseUtils.stringForQuery(db, sql, null);
        } finally {
            db.close();
        }
    }
}
