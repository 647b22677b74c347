/*
 * Runs SplashActivity under Robolectric against a local pack server that serves
 * stubs/server/packs, then checks the app database, the files folder and LangConfCache. Each test
 * restarts the server, clears the language cache and calls TestSupport.queueBackgroundWork before
 * building the splash. One test checks what a newer pack installs and that a pack with a
 * mismatched hash changes nothing. The other checks that without a network the start still
 * completes with the languages already shipped.
 */
package app.lang.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import app.core.util.PrefsHelper;

import com.garrebex.vlj_v_b1.SplashActivity;
import com.garrebex.vlj_v_b1.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.BindException;

import standin.StandInServer;

/**
 * The splash's language update against the stand-in language server, which holds a new
 * language "ko" (version 1) and a pack "fr-1" whose listed hash does not match its zip.
 */
@RunWith(RobolectricTestRunner.class)
public class LangUpdateTaskTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Retries while another run still holds the port. Attempts i = 0..100 give 101 tries with
        // 200 ms sleeps between them, about 20 s in all; the BindException from the last try is
        // rethrown and the test fails in setup.
        for (int i = 0; server == null; i++) {
            try {
                server = new StandInServer(new File("stubs/server/packs")).start();
            } catch (BindException e) { // another run holds the port
                if (i == 100) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
        // Cleared so the LangConfCache assertions below see only what this test's splash loaded.
        LangConfCache.cache.clear(); // statics start empty in a fresh process
        TestSupport.queueBackgroundWork();
        // Marks the microphone request as already handled, so the splash goes straight on to its
        // setup instead of starting PermissionActivity.
        PrefsHelper.putBoolean2("is_permisson", true);
    }

    @After
    public void tearDown() {
        // Frees the port so the next test's setUp can bind it again.
        server.stop();
    }

    @Test
    public void newerPacksAreInstalledAndOneWithAWrongHashIsNot() {
        TestSupport.connectNetwork(true);
        splash();
        try (SQLiteDatabase db = db()) {
            assertEquals(1, version(db, "ko")); // downloaded, hash-checked, unzipped, SQL run
            assertEquals("한국어", DatabaseUtils.stringForQuery(db, "select lang_name from lang where lang_id='ko'", null));
            assertEquals("언어를 고르세요", DatabaseUtils.stringForQuery(db,
                    "select expression from localization_ui where lang='ko' and identifier='176'", null));
            assertEquals("물", DatabaseUtils.stringForQuery(db,
                    "select expression from localization_word where lang='ko' and word_id=8", null));
            assertEquals(0, version(db, "fr")); // listed, but its pack was not applied
            assertEquals(0, DatabaseUtils.queryNumEntries(db, "localization_ui", "lang='fr'"));
            assertEquals(1, version(db, "ja"));
        }
        File files = TestSupport.context().getFilesDir();
        assertTrue(new File(files, "images/lang_ko.png").isFile());
        // Only Japanese pages impose a condition: for example, a page named hinshi_ichiran_ja.html
        // must have hinshi_ichiran_ko.html beside it. Every other page passes.
        for (String page : new File(files, "html").list()) { // the grammar pages in Korean too
            assertTrue(page, !page.endsWith("_ja.html") || new File(files, "html/" + page.replace("_ja.", "_ko.")).isFile());
        }
        assertEquals(0, new File(files, "zip").list().length); // zips and unpacked folders removed
        assertEquals(1, LangConfCache.cache.get("ko").version);
        assertEquals("한국어", LangConfCache.cache.get("ko").getDisplayName());
    }

    @Test
    public void offlineTheStartGoesOnWithTheShippedLanguages() {
        TestSupport.connectNetwork(false);
        splash();
        try (SQLiteDatabase db = db()) {
            assertEquals(0, DatabaseUtils.queryNumEntries(db, "lang", "lang_id='ko'"));
        }
        assertNull(LangConfCache.cache.get("ko"));
        // Even with no download, the cache is filled from the shipped lang table, which includes
        // Japanese.
        assertEquals("日本語", LangConfCache.getJapaneseLang().getDisplayName());
        assertFalse(LangConfCache.cache.isEmpty());
    }

    private static void splash() {
        // setup() runs create, start and resume. advance(500) then moves TestSupport's clock so
        // the update and the splash's close have run before the result is checked.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.advance(500);
        assertTrue(splash.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
    }

    private static int version(SQLiteDatabase db, String lang) {
        // longForQuery throws when no row matches, so each version check also asserts the language
        // row exists; fr's 0 means its row is present with version 0.
        return (int) DatabaseUtils.longForQuery(db, "select version from lang where lang_id=?", new String[] {lang});
    }

    private static SQLiteDatabase db() {
        // Opened read-only on the same file the app writes; each test closes it with
        // try-with-resources.
        return SQLiteDatabase.openDatabase(TestSupport.context().getDatabasePath("memorization.sqlite").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
    }
}
