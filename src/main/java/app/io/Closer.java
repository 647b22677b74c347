package app.io;

import com.google.common.base.Throwables;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.logging.Level;

/**
 * Closes registered resources as a group and keeps one exception to rethrow. Callers add with
 * addFirst, so close runs the last-added resource first. Later failures go to the suppressor.
 */
public final class Closer implements Closeable {
  /**
   * Throwable.addSuppressed is used when the runtime has it; otherwise suppressed exceptions are
   * only logged.
   */
  public static final Suppressor DEFAULT_SUPPRESSOR =
      JdkSuppressor.addSuppressedMethod != null ? JdkSuppressor.INSTANCE : LoggingSuppressor.INSTANCE;

  public final Deque<Closeable> resources = new ArrayDeque<Closeable>(4);
  public final Suppressor suppressor;

  /**
   * Set by the caller to the exception from its try block. While it is non-null, close never
   * throws, and every close failure is suppressed onto it.
   */
  public Throwable thrown;

  public Closer(Suppressor suppressor) {
    if (suppressor == null) {
      throw new NullPointerException();
    }
    this.suppressor = suppressor;
  }

  /** Closes {@code c} unless it is null; a failure to close is printed and otherwise ignored. */
  public static void closeQuietly(Closeable c) {
    if (c != null) {
      try {
        c.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void close() throws IOException {
    Throwable throwable = thrown;

    // close closeables in the reverse order they were added
    while (!resources.isEmpty()) {
      // removeFirst pairs with addFirst to give reverse order of registration.
      Closeable closeable = resources.removeFirst();
      try {
        closeable.close();
      } catch (Throwable e) {
        // With no exception from the try block, the first close failure is the one rethrown, and
        // later ones are suppressed onto it.
        if (throwable == null) {
          throwable = e;
        } else {
          suppressor.suppress(closeable, throwable, e);
        }
      }
    }

    // IOException and unchecked throwables are rethrown unchanged. Closeable.close declares only
    // IOException, so no other checked type is expected here.
    if (thrown == null && throwable != null) {
      Throwables.propagateIfInstanceOf(throwable, IOException.class);
      Throwables.propagateIfPossible(throwable);
      throw new AssertionError(throwable); // not possible
    }
  }

  interface Suppressor {
    /**
     * Suppresses the given exception ({@code suppressed}) which was thrown when attempting to close
     * the given closeable. {@code thrown} is the exception that is actually being propagated.
     * Implementations may log the suppressed exception or add it to {@code thrown} if {@code
     * thrown} is an exception type that may have a suppressed exceptions.
     *
     * <p>Note that this method may be called from within a {@code finally} block. If implementations
     * throw an exception, it will be thrown just as it would be if it were thrown from just after
     * the try block for the try-finally block that called {@link Closer#close}, so callers should
     * generally avoid throwing exceptions during this call.
     *
     * @param closeable the closeable that threw the suppressed exception
     * @param thrown the first exception thrown in the try block
     * @param suppressed the exception thrown when {@code closeable} was closed
     */
    void suppress(Closeable closeable, Throwable thrown, Throwable suppressed);
  }

  /**
   * Suppressor implementation that uses the addSuppressed method of {@link Throwable} when available.
   */
  static final class JdkSuppressor implements Suppressor {
    public static final JdkSuppressor INSTANCE = new JdkSuppressor();

    public static final Method addSuppressedMethod;

    static {
      Method m;
      try {
        // Runtimes without addSuppressed throw here, which leaves the method null so
        // DEFAULT_SUPPRESSOR picks logging.
        m = Throwable.class.getMethod("addSuppressed", Throwable.class);
      } catch (Throwable e) {
        m = null;
      }
      addSuppressedMethod = m;
    }

    public JdkSuppressor() {}

    @Override
    public void suppress(Closeable closeable, Throwable thrown, Throwable suppressed) {
      // ensure no exceptions from addSuppressed
      if (thrown != suppressed) {
        try {
          // addSuppressed rejects adding an exception to itself, which is why identical throwables
          // are skipped above.
          addSuppressedMethod.invoke(thrown, suppressed);
        } catch (Throwable e) {
          // if, somehow, IllegalAccessException or another exception is thrown, fall back to logging
          Logs.LOGGER.log(
              Level.WARNING,
              "Suppressing exception thrown when closing " + closeable,
              suppressed);
        }
      }
    }
  }

  /** Suppressor implementation that logs throwables. */
  static final class LoggingSuppressor implements Suppressor {
    public static final LoggingSuppressor INSTANCE = new LoggingSuppressor();

    public LoggingSuppressor() {}

    @Override
    public void suppress(Closeable closeable, Throwable thrown, Throwable suppressed) {
      // Only the suppressed exception is logged; thrown keeps propagating unchanged.
      Logs.LOGGER.log(
          Level.WARNING,
          "Suppressing exception thrown when closing " + closeable,
          suppressed);
    }
  }
}
