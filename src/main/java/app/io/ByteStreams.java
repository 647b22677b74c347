package app.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Provides utility methods for working with i/o streams.
 */
public final class ByteStreams {
  // creates the discarding stream once when the class is loaded
  static {
    new NullOutputStream();
  }

  /**
   * Copies all bytes from the input stream to the output stream. Does not close or flush either
   * stream.
   *
   * @param from The input stream to read from
   * @param to The output stream to write to
   * @return The number of bytes copied
   */
  public static long copy(InputStream from, OutputStream to)
      throws IOException {
    if (from == null) {
      throw new NullPointerException();
    }
    if (to == null) {
      throw new NullPointerException();
    }
    byte[] buf = new byte[4096];
    long total = 0;
    while (true) {
      // read returns -1 only at end of stream. With a non-empty buffer it blocks until at least
      // one byte arrives.
      int r = from.read(buf);
      if (r == -1) {
        break;
      }
      // Only the r bytes just read are written; the rest of buf may hold bytes from earlier reads.
      to.write(buf, 0, r);
      // A long total keeps counts past 2 GiB from overflowing.
      total += r;
    }
    return total;
  }

}
