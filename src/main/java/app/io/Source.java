package app.io;

/**
 * Deprecated marker type for sources of {@code T} instances.
 */
@Deprecated
public interface Source<T> {

}
