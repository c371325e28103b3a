/*
 * Callable that closes the closeable obtained from its owner; any IOException goes to whoever
 * calls call().
 */
package unnamed;

import java.io.IOException;
import java.util.concurrent.Callable;

public class CloseResourceTask implements Callable<Object> {

    public final CloseableOwner resource;

    public CloseResourceTask(CloseableOwner resource) {
        this.resource = resource;
    }

    @Override
    public Object call() throws IOException {
        CloseableOwner.getCloseable(resource).close();
        // There is no result beyond the close itself.
        return null;
    }
}
