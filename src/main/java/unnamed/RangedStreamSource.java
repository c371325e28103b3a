/*
 * Reports a position and opens a stream over a given byte range.
 */
package unnamed;

import java.io.InputStream;

public interface RangedStreamSource {

  long getPosition();

  InputStream openRange(long offset, long endByte);
}
