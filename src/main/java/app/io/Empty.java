package app.io;

/**
 * Marker type used only as an extra constructor parameter.
 */
public final class Empty {
  /**
   * Holds no state; callers may pass null where only the parameter type matters.
   */
  public Empty(){}
}
