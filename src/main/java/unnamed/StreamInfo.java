/*
 * Mutable holder for an input stream, its content type and compression flag.
 */
package unnamed;

import java.io.InputStream;

public class StreamInfo {

    public boolean compressed = false;

    public String contentType = null;

    public InputStream stream = null;

}
