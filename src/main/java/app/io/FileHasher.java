package app.io;

import com.google.common.hash.HashCode;
import com.google.common.hash.HashFunction;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;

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
    return Files.asByteSource(file).hash(hashFunction);
  }
}
