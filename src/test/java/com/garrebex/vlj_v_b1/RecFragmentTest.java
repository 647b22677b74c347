/*
 * Robolectric tests of RecFragment, reached from WordBookActivity's record button through
 * PermissionActivity. askForTheMicrophone keeps the request in ask, and answer hands
 * PermissionActivity's result back under that same intent, so the two must be called in that
 * order. The tests go through iStatus in order: 1 while waiting, 2 while recording, 3 while
 * playing the word back, and 4 when done. PLAYED and advance from WordDetailScreens follow the
 * sounds played.
 */
package com.garrebex.vlj_v_b1;

import static com.garrebex.vlj_v_b1.words_detail.WordDetailScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.garrebex.vlj_common.activity.PermissionActivity;
import com.garrebex.vlj_v_b1.words_detail.WordBookActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

/** Recording the word after the microphone permission, and the playback that compares it. */
@RunWith(RobolectricTestRunner.class)
public class RecFragmentTest {
    private WordBookActivity a;
    /**
     * The permission request started for result, kept for answer.
     */
    private ShadowActivity.IntentForResult ask;

    @Before
    public void setUp() throws Exception {
        behindLogin();
        a = lessonWord("3", "voc_n5/voc_n4", 1);
    }

    /** Taps record and lets PermissionActivity answer as it does for the microphone's state. */
    private PermissionActivity askForTheMicrophone() {
        a.recBtn.performClick();
        ask = shadowOf(a).getNextStartedActivityForResult();
        // The request must carry WordBookActivity's own request code, or the activity would not
        // treat the result as the permission answer.
        assertEquals(WordBookActivity.REQUEST_CODE_PERMISSIONS, ask.requestCode);
        // setup runs PermissionActivity through create, start and resume, where it checks the
        // microphone permission.
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, ask.intent).setup().get();
        idle();
        return permission;
    }

    private void answer(PermissionActivity permission) {
        // Whatever result code and intent PermissionActivity set are passed back as its answer.
        shadowOf(a).receiveResult(ask.intent, shadowOf(permission).getResultCode(),
                shadowOf(permission).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecFragment shown() {
        return (RecFragment) a.getSupportFragmentManager().findFragmentById(R.id.wordLayoutRecContainer);
    }

    @After
    public void tearDown() {
        closeAll();
    }

    @Test
    public void waitsRecordsThenPlaysTeacherYouTeacherAndRepeats() {
        // With the permission already granted, PermissionActivity answers without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PermissionActivity permission = askForTheMicrophone();
        answer(permission);
        RecFragment rec = shown();
        // Right after the answer the fragment is waiting: iStatus 1, stop disabled and the loading
        // image shown.
        assertEquals(1, rec.iStatus);
        assertFalse(rec.btnStop.isEnabled());
        assertEquals(View.VISIBLE, rec.imgLoading.getVisibility());
        // After the wait of two seconds it records into files/rec.
        idle();
        assertEquals("たべます", ((TextView) rec.getView().findViewById(R.id.recTxtHiragana)).getText().toString());
        assertEquals(2, rec.iStatus);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(rec.recorder).getState());
        assertEquals(a.getFilesDir() + "/rec/WordBookRec.3gp", shadowOf(rec.recorder).getOutputPath());
        assertEquals(MediaRecorder.AudioSource.MIC, shadowOf(rec.recorder).getAudioSource());
        // Robolectric's player needs media info for each data source. Giving the recording 300 ms
        // lets it play and complete.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(rec.recFilePath), new ShadowMediaPlayer.MediaInfo(300, 0));

        // Stopping plays the word, then the recording, then the word again, each advanced by 300
        // ms, before iStatus reaches 4 and the repeat button shows.
        rec.btnStop.performClick();
        idle();
        assertEquals(3, rec.iStatus);
        assertEquals("w6_l.mp3", PLAYED.get(0));
        advance(300);
        assertEquals(DataSource.toDataSource(rec.recFilePath), shadowOf(rec.playerUser).getDataSource());
        advance(300);
        assertEquals("w6_l.mp3", PLAYED.get(1));
        advance(300);
        assertEquals(4, rec.iStatus);
        assertEquals(View.VISIBLE, rec.btnRepeat.getVisibility());

        // Repeat goes straight back to recording, and close removes the fragment and clears
        // fragmentFlag.
        rec.btnRepeat.performClick();
        idle();
        assertEquals(2, rec.iStatus);
        rec.getView().findViewById(R.id.recImgClose).performClick();
        idle();
        assertNull(shown());
        assertFalse(WordBookActivity.fragmentFlag);
    }

    @Test
    public void recordingStopsByItselfAfterThirtySeconds() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        answer(askForTheMicrophone());
        idle();
        RecFragment rec = shown();
        assertEquals(2, rec.iStatus);
        // After 30 s of clock, the task named RecordTimerTask is run through runHeld, and
        // recording gives way to playback of the word.
        advance(30000);
        runHeld("RecordTimerTask");
        assertEquals(3, rec.iStatus);
        assertEquals("w6_l.mp3", PLAYED.get(0));
        rec.getView().findViewById(R.id.recImgClose).performClick();
        idle();
    }

    @Test
    public void aRefusedMicrophoneOpensNoRecorder() {
        // A denied permission makes PermissionActivity ask.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        PermissionActivity permission = askForTheMicrophone();
        // Refused: the request screen answers with the denial and closes.
        permission.onRequestPermissionsResult(111, new String[] {Manifest.permission.RECORD_AUDIO},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(permission.isFinishing());
        answer(permission);
        // No fragment is shown after the refusal, and the record button stays enabled.
        assertNull(shown());
        assertTrue(a.recBtn.isEnabled());
    }
}
