package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator over the messages a DatabaseMessageStore keeps. That store keeps none, so it is empty.
 */
public class DatabaseMessageIterator implements Iterator<InboundMessageStore.InboundMessage> {
    public final DatabaseMessageStore store;

    public DatabaseMessageIterator(DatabaseMessageStore store) {
        this.store = store;
    }

    @Override
    public boolean hasNext() {
        return false;
    }

    @Override
    public InboundMessageStore.InboundMessage next() {
        throw new NoSuchElementException();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
