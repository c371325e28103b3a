/*
 * Opens a URL's stream inside a PrivilegedExceptionAction, so the caller gets the open stream from
 * run and must close it.
 */
package unnamed;

import java.io.IOException;
import java.net.URL;
import java.security.PrivilegedExceptionAction;

public final class UrlStreamAction implements PrivilegedExceptionAction {
    public final URL url;

    public UrlStreamAction(URL url) {
        this.url = url;
    }

    @Override
    public Object run() throws IOException {
        // An IOException thrown here is wrapped by AccessController.doPrivileged in a
        // PrivilegedActionException.
        return this.url.openStream();
    }
}
