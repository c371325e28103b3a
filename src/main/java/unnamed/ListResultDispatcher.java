package unnamed;

import java.util.List;

/**
 * Hands a list result to its callback; ListResultTask runs it.
 */
public interface ListResultDispatcher {
    void dispatch(List list, ListResultCallback callback);
}
