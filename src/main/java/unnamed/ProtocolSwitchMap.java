package unnamed;

public class ProtocolSwitchMap {
    // Case index for each protocol constant, looked up by ordinal
    public static final int[] PROTOCOL_CASES = new int[ServerConnection.Protocol.values().length];

    static {
        try {
            PROTOCOL_CASES[ServerConnection.Protocol.HTTP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            PROTOCOL_CASES[ServerConnection.Protocol.HTTPS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
