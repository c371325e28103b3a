package unnamed;

/**
 * A connection to a server, over one of its protocols.
 */
public class ServerConnection {
    public enum Protocol {
        HTTP, HTTPS
    }
}
