package unnamed;

/**
 * Handles the data of the services that ServiceProxyFactory creates.
 */
public interface DataHandler {
}
