package rx.android.schedulers;

import android.os.Handler;
import android.os.Looper;

import rx.Scheduler;
import rx.android.plugins.RxAndroidPlugins;

/**
 * Android-specific Schedulers.
 */
public final class AndroidSchedulers {
    /**
     * A {@link Scheduler} which executes actions on the Android UI thread.
     */
    public static Scheduler mainThread() {
        Scheduler ret = RxAndroidPlugins.getInstance().getSchedulersHook().getMainThreadScheduler();
        // A hook that returns null falls back to the scheduler on the main looper.
        return ret != null ? ret : MainThreadSchedulerHolder.MAIN_THREAD_SCHEDULER;
    }

    /** Thread-safe lazy holder. */
    private static class MainThreadSchedulerHolder {
        /**
         * The holder class is initialised only on first access, so the Handler is created once,
         * under class-init locking.
         */
        public static final Scheduler MAIN_THREAD_SCHEDULER =
                new HandlerScheduler(new Handler(Looper.getMainLooper()));
    }

    /**
     * This always throws, so no instance can be made.
     */
    public AndroidSchedulers() {
        throw new AssertionError("No instances");
    }
}
