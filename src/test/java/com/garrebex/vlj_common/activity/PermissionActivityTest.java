/*
 * Drives the microphone request end to end. setUp builds SplashActivity offline and takes the
 * PermissionActivity intent it started for a result, and each test builds PermissionActivity from
 * that same intent. The answer always comes back with RESULT_OK and a PermissionResult in the
 * "permisson_result" extra. As the tests trace, result 0 means granted, 1 means denied or not yet
 * granted, and 2 means a final denial that has been repeated. Handing the answer to the splash
 * sets is_permisson, and after a grant the splash finishes its setup and closes.
 */
package com.garrebex.vlj_common.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import app.core.util.PrefsHelper;

import com.garrebex.vlj_v_b1.SplashActivity;
import com.garrebex.vlj_v_b1.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The microphone request as the splash starts it on a first run (WordBookActivity starts it with
 * the same "permissions" extra before recording and reads the same result).
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {
    private static final String MIC = Manifest.permission.RECORD_AUDIO;
    private SplashActivity splash;
    private Intent request;

    @Before
    public void setUp() {
        TestSupport.queueBackgroundWork();
        // Offline, so the splash only goes through the permission path and its local setup.
        TestSupport.connectNetwork(false);
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Reusing the splash's own intent, with its "permissions" extra, starts PermissionActivity
        // exactly as the app does.
        request = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(PermissionActivity.class.getName(), request.getComponent().getClassName());
    }

    @Test
    public void grantIsReportedAndTheSplashGoesOn() {
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
        assertArrayEquals(new String[] {MIC}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // 111 is the request code that onRequestPermissionsResult is called back with below.
        assertEquals(111, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(activity.isFinishing()); // waits for the system dialog
        // The shadow grant makes the permission really held, so the permission check agrees with
        // the callback; the second request below depends on this.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(MIC);
        activity.onRequestPermissionsResult(111, new String[] {MIC}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(0, answer(activity).result);
        assertEquals(MIC, answer(activity).permission);

        // Returns the permission answer to the splash, as the system would through
        // onActivityResult.
        shadowOf(splash).receiveResult(request, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        assertTrue(PrefsHelper.getBoolean("is_permisson", false));
        TestSupport.advance(500);
        assertTrue(splash.isFinishing()); // the databases were set up and the splash closed
        assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());

        // A later request with the microphone already allowed answers at once.
        PermissionActivity again = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
        assertNull(shadowOf(again).getLastRequestedPermission());
        assertEquals(0, answer(again).result);
    }

    @Test
    public void denialIsReportedAndARepeatedFinalDenialAsksForTheSettings() {
        // Denied once: the system would still ask again (rationale shown).
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(MIC, true);
        // A denial while a rationale is still to be shown reports 1.
        assertEquals(1, deny().result);

        // Denied for good ("don't ask again"): first time still 1, from then on 2.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(MIC, false);
        // The denial count is kept in the "wordbook" preferences under
        // "permission_denied_count_of." plus the permission name. It holds 2 after these denials,
        // and that stored count is what separates a repeated final denial (2) from the first one
        // (1).
        assertEquals(1, deny().result);
        assertEquals(2, deny().result);
        assertEquals(2, TestSupport.context().getSharedPreferences("wordbook", 0)
                .getInt("permission_denied_count_of." + MIC, 0));

        // Even after denials the splash treats the request as answered and stores is_permisson.
        shadowOf(splash).receiveResult(request, Activity.RESULT_OK, new Intent());
        assertTrue(PrefsHelper.getBoolean("is_permisson", false)); // not asked again on later starts
    }

    @Test
    public void anInterruptedRequestIsReportedAsNotYetGranted() {
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
        // Empty arrays are what the system passes when a request is cut short; the activity still
        // answers for the one permission it asked for, with result 1.
        activity.onRequestPermissionsResult(111, new String[0], new int[0]);
        assertEquals(MIC, answer(activity).permission);
        assertEquals(1, answer(activity).result);
    }

    /**
     * Each call builds a new PermissionActivity, so anything carried between denials has to come
     * from stored preferences, as the count check shows.
     */
    private PermissionActivity.PermissionResult deny() {
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
        activity.onRequestPermissionsResult(111, new String[] {MIC}, new int[] {PackageManager.PERMISSION_DENIED});
        return answer(activity);
    }

    /**
     * Every answer has to finish the activity with RESULT_OK; the outcome is carried only in the
     * serializable extra, not in the result code.
     */
    private static PermissionActivity.PermissionResult answer(PermissionActivity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return (PermissionActivity.PermissionResult) shadowOf(activity).getResultIntent()
                .getSerializableExtra("permisson_result");
    }
}
