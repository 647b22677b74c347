package com.garrebex.vlj_v_b1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.ConcurrentLinkedQueue;

/** What a device does for the app under Robolectric, and the waits that tests share. */
public final class TestSupport {
    private static final ConcurrentLinkedQueue<Runnable> BACKGROUND = new ConcurrentLinkedQueue<>();

    private TestSupport() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** AsyncTasks run on the test thread when {@link #idle()} drains them, in the order started. */
    public static void queueBackgroundWork() {
        BACKGROUND.clear();
        ShadowPausedAsyncTask.overrideExecutor(BACKGROUND::add);
    }

    /** An installed app always has a signature: this one is the project's own, not the maker's. */
    public static void signPackage() {
        PackageInfo info = shadowOf(context().getPackageManager())
                .getInternalMutablePackageInfo(context().getPackageName());
        info.signatures = new Signature[] {new Signature("30820122300d06092a864886f70d01010105000382010f00")};
    }

    public static void connectNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED
                        : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /** Runs queued background work and the main looper until both stay quiet. */
    public static void idle() {
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 150) {
            boolean worked = false;
            Runnable r;
            while ((r = BACKGROUND.poll()) != null) {
                r.run();
                worked = true;
            }
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                worked = true;
            }
            if (worked) {
                quietSince = System.currentTimeMillis();
            } else {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /** Lets delayed messages (handlers, animations) of the next span of time run, then idles. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        idle();
    }

    public static <T extends Activity> T start(ActivityController<T> controller) {
        controller.setup();
        idle();
        return controller.get();
    }

    /** The first start's setup as the splash screen does it: folders, html.zip, the databases. */
    public static void firstStart() {
        queueBackgroundWork();
        app.core.util.PrefsHelper.putBoolean2("is_permisson", true);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        advance(500);
        splash.pause().stop().destroy();
        idle();
    }

    /**
     * The media that the content download leaves behind login (see stubs/server/packs/content):
     * each pack's images/, sounds/, movies/ and html/ copied flat into files/, as UnzipTask does.
     */
    public static void installContent() throws java.io.IOException {
        File[] packs = new File("stubs/server/packs/content").listFiles();
        if (packs == null) {
            return;
        }
        for (File pack : packs) {
            for (String kind : new String[] {"images", "sounds", "movies", "html"}) {
                File[] files = new File(pack, kind).listFiles();
                if (files == null) {
                    continue;
                }
                File dir = new File(context().getFilesDir(), kind);
                dir.mkdirs();
                for (File f : files) {
                    java.nio.file.Files.copy(f.toPath(), new File(dir, f.getName()).toPath(),
                            java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** Draws the window of an activity to target/screens/NAME.png. */
    public static void screenshot(Activity activity, String name) {
        draw(activity.getWindow().getDecorView(), name);
    }

    public static void screenshot(Dialog dialog, String name) {
        draw(dialog.getWindow().getDecorView(), name);
    }

    /** Draws the dialog of each DialogFragment that the activity shows. */
    public static void screenshotDialogs(FragmentActivity activity, String name) {
        int i = 0;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                screenshot(((DialogFragment) f).getDialog(), name + "-" + (i++));
            }
        }
    }

    private static void draw(View view, String name) {
        int w = view.getWidth() > 0 ? view.getWidth() : 480;
        int h = view.getHeight() > 0 ? view.getHeight() : 800;
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
