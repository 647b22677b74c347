package app.io;

import java.io.OutputStream;

/**
 * An {@link OutputStream} that discards everything written to it.
 */
public final class NullOutputStream extends OutputStream {

  /** Discards the specified byte. */
  @Override
  public void write(int b) {
  }

  /** Discards the specified byte array. */
  @Override
  public void write(byte[] b) {
    // Null is rejected even though nothing is written, as any OutputStream would reject it.
    if (b == null) {
      throw new NullPointerException();
    }
  }

  /** Discards the specified byte array. */
  @Override
  public void write(byte[] b, int off, int len) {
    // Only null is checked; off and len are not checked against the array.
    if (b == null) {
      throw new NullPointerException();
    }
  }

  @Override
  public String toString() {
    return "ByteStreams.nullOutputStream()";
  }
}
