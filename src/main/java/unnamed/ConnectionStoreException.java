package unnamed;

/**
 * Thrown when the saved MQTT connections cannot be loaded.
 */
public class ConnectionStoreException extends Exception {
    public ConnectionStoreException(String message) {
        super(message);
    }
}
