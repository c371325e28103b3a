/*
 * Cache that holds a positive maximum size, set once at construction, and reports it through
 * toString.
 */
package unnamed;

import java.util.LinkedHashMap;

public class LruCache implements Cache {


    public final int maxSize;

    public LruCache(int maxSize) {
        // maxSize must be at least 1; zero or a negative value throws IllegalArgumentException.
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        this.maxSize = maxSize;
        new LinkedHashMap<>(0, 0.75f, true);
    }

    @Override
    public final synchronized String toString() {
        return String.format("LruCache[maxSize=%d]", new Object[]{Integer.valueOf(this.maxSize)});
    }

}
