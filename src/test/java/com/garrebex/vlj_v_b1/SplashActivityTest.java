/*
 * Checks SplashActivity's later-start path against memorization.sqlite in the app's database
 * folder. After one first start, the test edits the data with SQL: it removes word 1 and adds a
 * memorization row for word 2. It then starts the splash twice. The first later start raises
 * DBVersion to 30306, restores word 1 and keeps the user's row. The second, at the same version,
 * leaves the removed word gone. exec and count each open and close their own connection, so no
 * handle stays open while the activity works on the file.
 */
package com.garrebex.vlj_v_b1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import app.core.util.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A later start: the shipped vocabulary is merged in again only when DBVersion is older. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void aLaterStartMergesTheVocabularyOnlyForAnOlderDbVersion() {
        // The active network is reported as disconnected for every start in this test.
        TestSupport.connectNetwork(false);
        TestSupport.firstStart();
        assertEquals(-1, PrefsHelper.getInt("DBVersion", -1)); // a first start builds, it does not merge
        exec("DELETE FROM words WHERE id = 1");
        exec("INSERT INTO memorization (word_id, is_memorization, register_type) VALUES (2, 1, 0)");

        laterStart(); // no DBVersion yet counts as 30305
        assertEquals(30306, PrefsHelper.getInt("DBVersion", 0));
        assertEquals(1, count("words WHERE id = 1"));
        assertEquals(1, count("memorization WHERE word_id = 2 AND is_memorization = 1")); // user data kept

        exec("DELETE FROM words WHERE id = 1");
        laterStart();
        assertEquals(0, count("words WHERE id = 1")); // same version: nothing merged
    }

    /**
     * Runs the splash through setup and lets 500 ms of delayed messages and queued work run. A
     * start that has not finished with RESULT_OK by then fails here, not in the counts.
     */
    private static void laterStart() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.advance(500);
        assertTrue(splash.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
    }

    /**
     * OPEN_READWRITE without the create flag fails unless firstStart has already made the file.
     */
    private static SQLiteDatabase db() {
        return SQLiteDatabase.openDatabase(TestSupport.context().getDatabasePath("memorization.sqlite").getPath(),
                null, SQLiteDatabase.OPEN_READWRITE);
    }

    private static void exec(String sql) {
        try (SQLiteDatabase db = db()) {
            db.execSQL(sql);
        }
    }

    /**
     * The argument is appended after FROM, so it carries a table name and any WHERE clause, e.g.
     * "words WHERE id = 1".
     */
    private static long count(String from) {
        try (SQLiteDatabase db = db()) {
            return DatabaseUtils.longForQuery(db, "SELECT count(*) FROM " + from, null);
        }
    }
}
