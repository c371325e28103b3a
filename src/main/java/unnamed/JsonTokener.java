package unnamed;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Reads JSON text with Android's org.json tokenizer. Objects come back as JsonObject and arrays
 * ('[' or '(') as JsonArrayUtils, nested ones included; errors are JsonException.
 */
public class JsonTokener {

    /** org.json's tokenizer, reading every nested value through this JsonTokener. */
    private class Reader extends JSONTokener {
        Reader(String source) {
            super(source);
        }

        @Override
        public Object nextValue() throws JSONException {
            return JsonTokener.this.nextValue();
        }

        Object readValue() throws JSONException {
            return super.nextValue();
        }
    }

    private final Reader reader;
    // set when nextClean() hit the end of the text, so the following back() does not step back
    private boolean ended;

    public JsonTokener(String source) {
        this.reader = new Reader(source);
    }

    /** The next character that is not white space or a comment; 0 at the end of the text. */
    public char nextClean() throws JsonException {
        try {
            char c = reader.nextClean();
            ended = c == 0 && !reader.more();
            return c;
        } catch (JSONException e) {
            throw new JsonException(e.getMessage());
        }
    }

    /** Steps back one character, so the last one read is read again. */
    public void back() {
        if (ended) {
            ended = false;
            return;
        }
        reader.back();
    }

    public JsonException syntaxError(String message) {
        return new JsonException(message + reader);
    }

    /** The next value: a JsonObject, a JsonArrayUtils, a String, a Number, a Boolean or NULL. */
    public Object nextValue() throws JsonException {
        char c = nextClean();
        back();
        if (c == '[' || c == '(') {
            return new JsonArrayUtils(this);
        }
        try {
            Object value = reader.readValue();
            if (value instanceof JSONObject) {
                return new JsonObject((JSONObject) value);
            }
            return value;
        } catch (JSONException e) {
            throw new JsonException(e.getMessage());
        }
    }
}
