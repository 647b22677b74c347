package rx.android.plugins;

import java.util.concurrent.atomic.AtomicReference;

import rx.annotations.Beta;

/**
 * Registry for plugin implementations that allows global override and handles the retrieval of correct implementation based on order of precedence:
 * <ol>
 * <li>plugin registered globally via {@link #registerSchedulersHook(RxAndroidSchedulersHook)}</li>
 * <li>default, the default implementation in RxAndroid</li>
 * </ol>
 */
public final class RxAndroidPlugins {
    public static final RxAndroidPlugins INSTANCE = new RxAndroidPlugins();

    /**
     * Retrieves the singleton {@link RxAndroidPlugins} instance.
     *
     * @return the single {@link RxAndroidPlugins} instance
     */
    public static RxAndroidPlugins getInstance() {
        return INSTANCE;
    }

    public final AtomicReference<RxAndroidSchedulersHook> schedulersHook = new AtomicReference<RxAndroidSchedulersHook>();

    /**
     * Returns the schedulers' hook.
     *
     * @return the instance of {@link RxAndroidSchedulersHook}
     */
    public RxAndroidSchedulersHook getSchedulersHook() {
        // The first read installs the default. compareAndSet keeps a hook that another thread
        // registered in between.
        if (schedulersHook.get() == null) {
            schedulersHook.compareAndSet(null, RxAndroidSchedulersHook.DEFAULT_INSTANCE);
        }
        return schedulersHook.get();
    }

    /**
     * Registers an {@link RxAndroidSchedulersHook} implementation as a global override of any injected or default implementations.
     *
     * @param impl an instance of RxAndroidSchedulersHook
     * @throws IllegalStateException if attempting to register after the getSchedulersHook has been used.
     */
    public void registerSchedulersHook(RxAndroidSchedulersHook impl) {
        // Registration succeeds only while no hook is set. Once getSchedulersHook has run, the
        // default is in place and this throws.
        if (!schedulersHook.compareAndSet(null, impl)) {
            throw new IllegalStateException("Another strategy was already registered: " + schedulersHook.get());
        }
    }

    /**
     * Resets the current hook.
     */
    @Beta
    public void reset() {
        // After a reset, the next read installs the default again, or a new registration succeeds.
        schedulersHook.set(null);
    }
}
