package unnamed;

import java.io.Closeable;

/**
 * Owns the resource that CloseResourceTask closes.
 */
public class CloseableOwner {
    public Closeable closeable;

    public static Closeable getCloseable(CloseableOwner owner) {
        return owner.closeable;
    }
}
