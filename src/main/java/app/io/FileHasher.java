package app.io;

import b.b.a.a.HashCode;
import b.b.a.a.HashFunction;
import b.b.a.a.MessageDigestHashFunction;
import b.b.a.a.d;

import com.google.common.base.Throwables;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Arrays;

public final class FileHasher {


  /**
   * Computes the hash code of the {@code file} using {@code hashFunction}.
   *
   * @param file the file to read
   * @param hashFunction the hash function to use to hash the data
   * @return the {@link HashCode} of all of the bytes in the file
   * @throws IOException if an I/O error occurs
   */
  public static HashCode hash(File file, HashFunction hashFunction) throws IOException {
    FileByteSource source = new FileByteSource(file, null);
    // Any other HashFunction type fails here with ClassCastException.
    MessageDigestHashFunction digestFunction = (MessageDigestHashFunction) hashFunction;
    MessageDigestHashFunction.a_2 hasher = null;
    // reuse a clone of the prototype digest when cloning is supported
    if (digestFunction.c) {
      try {
        hasher = new MessageDigestHashFunction.a_2((MessageDigest) digestFunction.a.clone(), digestFunction.b, null);
      } catch (CloneNotSupportedException e) {
        // fall back to a new digest instance below
      }
    }
    if (hasher == null) {
      hasher = new MessageDigestHashFunction.a_2(
          MessageDigestHashFunction.a(digestFunction.a.getAlgorithm()), digestFunction.b, null);
    }
    d sink = new d(hasher);
    Closer closer = new Closer(Closer.DEFAULT_SUPPRESSOR);
    try {
      // The stream is registered right after it opens, so close() releases it on every path,
      // including a failure inside copy.
      FileInputStream in = new FileInputStream(source.file);
      closer.resources.addFirst(in);
      ByteStreams.copy(in, sink);
    } catch (Throwable e) {
      // Recording the failure makes close() suppress any close error instead of replacing this
      // one.
      closer.thrown = e;
      Throwables.propagateIfInstanceOf(e, IOException.class);
      Throwables.propagateIfPossible(e);
      // Only checked exceptions other than IOException are wrapped here.
      throw new RuntimeException(e);
    } finally {
      closer.close();
    }
    hasher.a();
    hasher.c = true;
    // When hasher.b differs from the digest length, copyOf keeps the first hasher.b bytes. For
    // example, 32 of a 64-byte digest are kept.
    return hasher.b == hasher.a.getDigestLength()
        ? HashCode.a(hasher.a.digest())
        : HashCode.a(Arrays.copyOf(hasher.a.digest(), hasher.b));
  }

  /**
   * Exists to reject a null file before any stream is opened.
   */
  private static final class FileByteSource extends ByteSource {

    public final File file;

    public FileByteSource(File file, Empty marker) {
      if (file == null) {
        throw new NullPointerException();
      }
      this.file = file;
    }

    @Override
    public String toString() {
      return "Files.asByteSource(" + file + ")";
    }
  }
}
