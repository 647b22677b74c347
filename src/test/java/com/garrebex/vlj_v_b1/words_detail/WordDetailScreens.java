package com.garrebex.vlj_v_b1.words_detail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.garrebex.vlj_v_b1.TestSupport;
import com.garrebex.vlj_v_b1.WordListActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * What the word-detail tests share: the state behind login (first start, content, the levels Start saves),
 * the callers that open WordBookActivity, and the host's media (sounds known to the MediaPlayer shadow).
 * The play and record screens' frame animations (and the 30 s record timer) loop until cancelled; here
 * they are held back instead of run on the test thread, and {@link #runHeld} lets a test run them.
 */
public final class WordDetailScreens {
    private static final ConcurrentLinkedQueue<Runnable> WORK = new ConcurrentLinkedQueue<>();
    private static final List<Runnable> HELD = new ArrayList<>();
    private static final List<String> ENDLESS =
            Arrays.asList("ProgressAnimationTask", "progressAnimationTask", "RecordTimerTask");
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();
    /** The sounds/ files handed to a MediaPlayer, in order. */
    public static final List<String> PLAYED = new ArrayList<>();

    private WordDetailScreens() {
    }

    public static void behindLogin() throws Exception {
        TestSupport.firstStart();
        TestSupport.installContent();
        app.core.util.PrefsHelper.putString2("SELECT_CLASS_CLASS_ID", "voc_n5,voc_n4,voc_common");
        // A new process starts with no play or record screen open.
        WordBookActivity.fragmentFlag = false;
        WORK.clear();
        HELD.clear();
        PLAYED.clear();
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            String task = ReflectionHelpers.getField(r, "this$0").getClass().getSimpleName();
            if (ENDLESS.contains(task)) {
                HELD.add(r);
            } else {
                WORK.add(r);
            }
        });
        File sounds = new File(TestSupport.context().getFilesDir(), "sounds");
        for (File f : sounds.listFiles()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("sounds/" + f.getName()),
                    new ShadowMediaPlayer.MediaInfo(300, 0));
        }
        // A player given a FileDescriptor is known by the file it reads.
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            try {
                byte[] bytes = new FileInputStream(fd).readAllBytes();
                for (File f : sounds.listFiles()) {
                    if (Arrays.equals(bytes, Files.readAllBytes(f.toPath()))) {
                        PLAYED.add(f.getName());
                        return "sounds/" + f.getName();
                    }
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return "unknown";
        });
    }

    /** Ends the screens a test opened, as leaving the app would (their receivers stay app-wide otherwise). */
    public static void closeAll() {
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            OPENED.get(i).close();
        }
        OPENED.clear();
        idle();
    }

    /** Runs queued background work and the main looper until both stay quiet. */
    public static void idle() {
        boolean worked = true;
        while (worked) {
            worked = false;
            Runnable r;
            while ((r = WORK.poll()) != null) {
                r.run();
                worked = true;
            }
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                worked = true;
            }
        }
    }

    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        idle();
    }

    /** Runs the held work of the named task class (its loop ends when it is cancelled or its time is up). */
    public static void runHeld(String task) {
        for (Runnable r : new ArrayList<>(HELD)) {
            if (ReflectionHelpers.getField(r, "this$0").getClass().getSimpleName().equals(task)) {
                HELD.remove(r);
                r.run();
            }
        }
        idle();
    }

    /** WordListActivity as ClassActivity opens it for a lesson, with "all" as the filter. */
    public static WordListActivity lessonList(String lessonId, String levelIds) {
        Intent intent = new Intent(TestSupport.context(), WordListActivity.class)
                .putExtra("LESSON_ID", lessonId).putExtra("REMEMBER_STATUS", -1).putExtra("COUNT", 3)
                .putExtra("LEVEL_ID", levelIds).putExtra("TYPE", 1).putExtra("TITLE", "lesson");
        ActivityController<WordListActivity> list = Robolectric.buildActivity(WordListActivity.class, intent).setup();
        OPENED.add(list);
        idle();
        return list.get();
    }

    /** Row {@code row} of a lesson's word list, opened by tapping it. */
    public static WordBookActivity lessonWord(String lessonId, String levelIds, int row) {
        WordListActivity list = lessonList(lessonId, levelIds);
        return tapRow(list, list.findViewById(com.garrebex.vlj_v_b1.R.id.wordListView), row,
                WordBookActivity.class).get();
    }

    /** The page the pager shows. */
    public static WordDetailFragment page(WordBookActivity a) {
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof WordDetailFragment && ((WordDetailFragment) f).mPosition == a.pager.getCurrentItem()) {
                return (WordDetailFragment) f;
            }
        }
        return null;
    }

    /** Taps row {@code position} of the caller's list and starts the activity it asks for. */
    public static <T extends Activity> ActivityController<T> tapRow(Activity caller, ListView list, int position,
            Class<T> next) {
        shadowOf(list).performItemClick(position);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        ActivityController<T> controller = Robolectric.buildActivity(next, intent).setup();
        OPENED.add(controller);
        idle();
        return controller;
    }
}
