package unnamed;

/**
 * Receives a list result from a ListResultDispatcher.
 */
public interface ListResultCallback {
}
