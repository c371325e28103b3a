/*
 * Adapts a lazy foreign collection into an iterable that opens a fresh iterator from the
 * collection, using the stored index, on every call. Both methods do the same work. Checked
 * failures are wrapped in an IllegalStateException that names the DAO's data class, because
 * Iterable methods cannot throw checked exceptions.
 */
package unnamed;

import com.j256.ormlite.dao.CloseableIterable;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.LazyForeignCollection;

import java.util.Iterator;

public class LazyIterable<T> implements CloseableIterable<T> {

    public final LazyForeignCollection<T, ?> collection;
    public final int index;

    public LazyIterable(LazyForeignCollection<T, ?> collection, int index) {
        this.collection = collection;
        this.index = index;
    }

    @Override
    public CloseableIterator<T> closeableIterator() {
        try {
            return collection.seperateIteratorThrow(index);
        } catch (Exception e) {
            throw new IllegalStateException(
                    StringBuilderUtil
                            .create("Could not build lazy iterator for ")
                            .append(collection.dao.getDataClass())
                            .toString(), e
            );
        }
    }

    @Override
    public Iterator<T> iterator() {
        try {
            return collection.seperateIteratorThrow(index);
        } catch (Exception e) {
            throw new IllegalStateException(
                    StringBuilderUtil
                            .create("Could not build lazy iterator for ")
                            .append(collection.dao.getDataClass())
                            .toString(), e
            );
        }
    }
}
