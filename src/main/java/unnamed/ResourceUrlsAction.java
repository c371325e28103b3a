/*
 * Collects every URL the given class loader reports for a resource name, packaged as a
 * PrivilegedAction, the form AccessController.doPrivileged accepts.
 */
package unnamed;

import java.io.IOException;
import java.net.URL;
import java.security.PrivilegedAction;
import java.util.Collections;
import java.util.List;

public final class ResourceUrlsAction implements PrivilegedAction<URL[]> {

    public final ClassLoader loader;

    public final String resourceName;

    public ResourceUrlsAction(ClassLoader loader, String resourceName) {
        this.loader = loader;
        this.resourceName = resourceName;
    }

    public URL[] run() {
        try {
            List<URL> urls = Collections.list(loader.getResources(resourceName));
            // No matches, an I/O error or a security refusal all yield null rather than an empty
            // array, so callers must check for null.
            if (urls.isEmpty()) {
                return null;
            }
            URL[] urlArray = new URL[urls.size()];
            urls.toArray(urlArray);
            return urlArray;
        } catch (IOException ioException) {
            return null;
        } catch (SecurityException ioException) {
            return null;
        }
    }
}
