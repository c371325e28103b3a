package unnamed;

/**
 * The exception the JSON classes (JsonObject, JsonArrayUtils, JsonTokener) throw for a syntax
 * error, a missing key or a value of the wrong type. Unchecked: callers may read a value without
 * a try block, and an error they don't catch ends the call.
 */
public class JsonException extends RuntimeException {
    public JsonException(String message) {
        super(message);
    }

    public JsonException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }
}
