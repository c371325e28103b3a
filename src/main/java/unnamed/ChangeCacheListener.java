/*
 * Clears all entries of the cache's store when a change arrives with a String argument. Other
 * argument types and the update flag are ignored.
 */
package unnamed;

public class ChangeCacheListener extends ChangeListener {
    public final CacheHolder cache;


    public ChangeCacheListener(CacheHolder cache) {
        this.cache = cache;
    }


    @Override
    public void onChanged(Object arg, boolean update) {
        if (arg instanceof String) {
            this.cache.cacheStore.entries.clear();
        }
    }
}
