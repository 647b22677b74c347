package app.io;

import java.util.logging.Logger;

/**
 * Holds the shared {@link Logger} of this package.
 */
public final class Logs {
  /**
   * Exceptions suppressed while closing resources are logged by this instance.
   */
  public static final Logger LOGGER = Logger.getLogger(Logs.class.getName());

}
