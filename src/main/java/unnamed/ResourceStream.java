/*
 * Describes a named resource by its content type and an input stream over its data.
 */
package unnamed;

import java.io.InputStream;

public interface ResourceStream {
    String getName();

    String getContentType();

    InputStream getInputStream();
}
