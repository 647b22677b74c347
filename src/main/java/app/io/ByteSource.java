package app.io;

import java.io.InputStream;

/**
 * A readable source of bytes, such as a file.
 */
@SuppressWarnings("deprecation") // implementation of deprecated type
public abstract class ByteSource implements Source<InputStream> {

}
