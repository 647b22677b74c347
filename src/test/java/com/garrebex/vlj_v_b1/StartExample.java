package com.garrebex.vlj_v_b1;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.garrebex.vlj_common.activity.PermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.net.BindException;
import java.time.Duration;
import java.util.ArrayDeque;

import standin.StandInServer;

/**
 * Starts the app in its host (Robolectric) as a device's launcher would, against the stand-in
 * servers of stubs/server, and writes a PNG of each screen and dialog that shows to target/screens/
 * (start-NN-name.png). Not a test: surefire's default includes do not pick it up. Run it with
 * {@code mvn test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartExample {
    private final ArrayDeque<Runnable> background = new ArrayDeque<>();
    private int shot;

    @Test
    public void start() throws Exception {
        StandInServer server = null;
        for (int i = 0; server == null; i++) {
            try {
                server = new StandInServer(new File("stubs/server/packs")).start();
            } catch (BindException e) { // a test run elsewhere holds the port: wait for it
                if (i == 300) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
        try {
            // What a device does: the installed package has a signature (the project's own) and a
            // network is connected; background work runs step by step so each dialog can be drawn.
            TestSupport.connectNetwork(true);
            ShadowPausedAsyncTask.overrideExecutor(background::add);

            // The intent a launcher builds for the manifest's MAIN/LAUNCHER activity.
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(TestSupport.context().getPackageName());
            ResolveInfo info =
                    TestSupport.context().getPackageManager().queryIntentActivities(launch, 0).get(0);
            launch.setPackage(null).setClassName(info.activityInfo.packageName, info.activityInfo.name)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            TestSupport.signPackage();
            log("launcher: " + launch);
            ActivityController<TopActivity> top = Robolectric.buildActivity(TopActivity.class, launch).setup();
            looper();
            draw(top.get(), "top");

            // TopActivity starts the splash for its result.
            Intent splashIntent = shadowOf(top.get()).getNextStartedActivity();
            log("top started: " + splashIntent);
            ActivityController<SplashActivity> splash =
                    Robolectric.buildActivity(SplashActivity.class, splashIntent).setup();
            looper();
            draw(splash.get(), "splash");

            // First start: the splash asks for the microphone; the user allows it.
            Intent permissionIntent = shadowOf(splash.get()).getNextStartedActivity();
            if (permissionIntent != null) {
                log("splash started: " + permissionIntent);
                ActivityController<PermissionActivity> permission =
                        Robolectric.buildActivity(PermissionActivity.class, permissionIntent).setup();
                looper();
                log("system asks for: " + String.join(",",
                        shadowOf(permission.get()).getLastRequestedPermission().requestedPermissions));
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
                permission.get().onRequestPermissionsResult(111,
                        new String[] {Manifest.permission.RECORD_AUDIO},
                        new int[] {PackageManager.PERMISSION_GRANTED});
                looper();
                log("permission finished: " + permission.get().isFinishing());
                shadowOf(splash.get()).receiveResult(permissionIntent,
                        shadowOf(permission.get()).getResultCode(), shadowOf(permission.get()).getResultIntent());
            }

            // The splash starts its database task 100 ms later, then the language update.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            looper();
            while (!background.isEmpty()) {
                drawDialogs(splash.get(), "splash");
                background.poll().run();
                looper();
            }
            log("splash finished: " + splash.get().isFinishing() + " result "
                    + shadowOf(splash.get()).getResultCode());
            try (SQLiteDatabase db = SQLiteDatabase.openDatabase(
                    TestSupport.context().getDatabasePath("memorization.sqlite").getPath(), null,
                    SQLiteDatabase.OPEN_READONLY);
                 Cursor c = db.rawQuery("select lang_id, lang_name, version from lang order by sort", null)) {
                while (c.moveToNext()) {
                    log("language " + c.getString(0) + " " + c.getString(1) + " version " + c.getInt(2));
                }
            }

            // Back on the top screen: the app-validity check.
            shadowOf(top.get()).receiveResult(splashIntent, shadowOf(splash.get()).getResultCode(),
                    shadowOf(splash.get()).getResultIntent());
            looper();
            draw(top.get(), "top");
            drawDialogs(top.get(), "top");
            for (Fragment f : top.get().getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                    // OK of the dialog.
                    ((DialogFragment) f).getDialog().findViewById(R.id.button1).performClick();
                    looper();
                }
            }
            log("top started: " + shadowOf(top.get()).getNextStartedActivity());
        } finally {
            server.stop();
        }
    }

    private void looper() {
        for (int i = 0; i < 20 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void draw(Activity activity, String name) {
        String file = String.format("start-%02d-%s", ++shot, name);
        TestSupport.screenshot(activity, file);
        log("screen " + file + ".png");
    }

    private void drawDialogs(FragmentActivity activity, String name) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                String file = String.format("start-%02d-%s-%s", ++shot, name, f.getClass().getSimpleName());
                TestSupport.screenshot(((DialogFragment) f).getDialog(), file);
                log("dialog " + file + ".png");
            }
        }
    }

    private static void log(String s) {
        System.out.println("[start] " + s);
    }
}
