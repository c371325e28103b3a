/*
 * Reacts to value changes by emptying the cache owned by the given CacheHolder.
 */
package unnamed;

public class CacheClearListener extends ChangeListener {
    public final CacheHolder holder;

    public CacheClearListener(CacheHolder cacheHolder) {
        holder = cacheHolder;
    }

    @Override
    public void onValueChanged(Object b, boolean flag) {
        // Only String values trigger the clear, and the flag is ignored.
        if (b instanceof String)
            holder.cache.entries.clear();
    }
}
