/*
 * Wraps an org.json JSONObject behind a get/opt API. Constructors parse text through JsonTokener,
 * copy a Map, or adopt an object that is already parsed, and the put methods write straight into
 * map. The get calls go through get, which treats a missing name as an error, and then convert the
 * value (numbers from strings, booleans from text). The opt calls catch that JsonException and
 * return a default, and toString writes the text itself using valueToString for each value.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * A JSON object (an ordered map of names to values) kept in Android's org.json.JSONObject.
 * Nested objects are JsonObject and nested arrays JsonArrayUtils. The get* calls throw
 * JsonException when a name is missing or its value has the wrong type; the opt* calls return a
 * default instead.
 */
public class JsonObject {
    /**
     * org.json's null sentinel; a stored JSON null equals it, and optString and valueToString test
     * for it.
     */
    private static final Object NULL = JSONObject.NULL;

    /** The names and values; callers may remove entries from it directly. */
    public final JSONObject map;

    public JsonObject() {
        this.map = new JSONObject();
    }

    /**
     * Package-private: adopts an already parsed JSONObject without copying it, so both share the
     * same entries.
     */
    JsonObject(JSONObject parsed) {
        this.map = parsed;
    }

    public JsonObject(JsonTokener x) throws JsonException {
        // Parses one value; anything other than an object, such as an array or a bare number, is a
        // syntax error.
        Object value = x.nextValue();
        if (!(value instanceof JsonObject)) {
            throw x.syntaxError("A JSONObject text must begin with '{'");
        }
        // Takes the parsed object's map, so this object and the tokener's result share the same
        // entries.
        this.map = ((JsonObject) value).map;
    }

    public JsonObject(String source) throws JsonException {
        this(new JsonTokener(source));
    }

    /**
     * Entries with null values are skipped, and keys become strings through String.valueOf, so the
     * key 1 becomes "1".
     */
    public JsonObject(Map<?, ?> values) {
        this();
        if (values != null) {
            for (Map.Entry<?, ?> entry : values.entrySet()) {
                if (entry.getValue() != null) {
                    putValue(String.valueOf(entry.getKey()), entry.getValue());
                }
            }
        }
    }

    /**
     * Turns org.json's checked exception into the unchecked JsonException, keeping only the
     * message.
     */
    static JsonException wrap(JSONException e) {
        return new JsonException(e.getMessage());
    }

    /**
     * Used only by the Map constructor; unlike put, it reports a null key as NullPointerException
     * and a rejected value as IllegalArgumentException.
     */
    private JsonObject putValue(String key, Object value) {
        if (key == null) {
            throw new NullPointerException("Null key.");
        }
        try {
            map.put(key, value);
        } catch (JSONException e) {
            // only a NaN or infinite double gets here
            throw new IllegalArgumentException(e.getMessage());
        }
        return this;
    }

    // ---- put ----

    public JsonObject put(String key, Object value) throws JsonException {
        // Following org.json's rules, a null value removes the name instead of storing it, and a
        // rejected key or number comes out as JsonException.
        try {
            map.put(key, value);
        } catch (JSONException e) {
            throw wrap(e);
        }
        return this;
    }

    public JsonObject put(String key, int value) throws JsonException {
        // Boxes the primitive so that the Object overload does the put.
        return put(key, (Object) value);
    }

    public JsonObject put(String key, long value) throws JsonException {
        return put(key, (Object) value);
    }

    public JsonObject put(String key, boolean value) throws JsonException {
        return put(key, (Object) value);
    }

    public JsonObject putInt(String key, int value) throws JsonException {
        return put(key, value);
    }

    public JsonObject putLong(String key, long value) throws JsonException {
        return put(key, value);
    }

    public JsonObject putNumber(String key, Number value) throws JsonException {
        return put(key, value);
    }

    public JsonObject putObject(String key, Object value) throws JsonException {
        return put(key, value);
    }

    /**
     * Returns the removed value, or null when the name was absent.
     */
    public Object remove(String key) {
        return map.remove(key);
    }

    // ---- get ----

    public Object get(String key) throws JsonException {
        // A missing name and a null key both come back from opt as null and count as not found; a
        // stored JSON null is the NULL sentinel, so it is returned.
        Object value = opt(key);
        if (value == null) {
            throw new JsonException("JSONObject[" + JSONObject.quote(key) + "] not found.");
        }
        return value;
    }

    public Object opt(String key) {
        // A null key gives null instead of reaching map.opt.
        return key == null ? null : map.opt(key);
    }

    public Object getValue(String key) {
        return opt(key);
    }

    public int length() {
        return map.length();
    }

    public int size() {
        return map.length();
    }

    public Iterator<String> keys() {
        return map.keys();
    }

    public JsonArrayUtils names() {
        // An object with no names gives null rather than an empty array.
        if (map.length() == 0) {
            return null;
        }
        JsonArrayUtils names = new JsonArrayUtils();
        for (Iterator<String> it = map.keys(); it.hasNext(); ) {
            names.values.add(it.next());
        }
        return names;
    }

    public boolean getBoolean(String key) throws JsonException {
        Object value = get(key);
        // Accepts a Boolean or the strings "true" and "false" in any case, so "TRUE" gives true;
        // any other value, such as 1, is a type error.
        if (Boolean.TRUE.equals(value) || "true".equalsIgnoreCase(String.valueOf(value))) {
            return true;
        }
        if (Boolean.FALSE.equals(value) || "false".equalsIgnoreCase(String.valueOf(value))) {
            return false;
        }
        throw typeError(key, "a Boolean");
    }

    public boolean optBoolean(String key) {
        return optBoolean(key, false);
    }

    public boolean optBoolean(String key, boolean defaultValue) {
        try {
            return getBoolean(key);
        } catch (JsonException e) {
            // A missing name and a non-boolean value both fall back to defaultValue.
            return defaultValue;
        }
    }

    private double getDouble(String key) throws JsonException {
        Object value = get(key);
        try {
            // Strings are parsed as doubles; any other type fails the cast and unparsable text
            // fails the parse, and both become a type error.
            return value instanceof Number ? ((Number) value).doubleValue()
                    : Double.parseDouble((String) value);
        } catch (Exception e) {
            throw typeError(key, "a number");
        }
    }

    public int getInt(String key) throws JsonException {
        Object value = get(key);
        // Numbers are truncated by intValue; strings go through getDouble, so "12.9" gives 12.
        return value instanceof Number ? ((Number) value).intValue() : (int) getDouble(key);
    }

    public int optInt(String key) {
        return optInt(key, 0);
    }

    public int optInt(String key, int defaultValue) {
        try {
            // A missing or non-numeric value gives defaultValue, which is 0 when the one-argument
            // optInt is used.
            return getInt(key);
        } catch (JsonException e) {
            return defaultValue;
        }
    }

    /** The int under key, or defaultValue when it is missing or not a number (as optInt). */
    public int getInt(String key, int defaultValue) {
        return optInt(key, defaultValue);
    }

    /** The int under key, or defaultValue when it is missing or not a number (as optInt). */
    public int get(String key, int defaultValue) {
        return optInt(key, defaultValue);
    }

    public long getLong(String key) throws JsonException {
        Object value = get(key);
        if (value instanceof Number) {
            // Strings are tried as longs first to keep full precision, then as doubles, so "5.7"
            // gives 5.
            return ((Number) value).longValue();
        }
        try {
            return Long.parseLong((String) value);
        } catch (Exception e) {
            return (long) getDouble(key);
        }
    }

    public long optLong(String key, long defaultValue) {
        try {
            return getLong(key);
        } catch (JsonException e) {
            return defaultValue;
        }
    }

    public String getString(String key) throws JsonException {
        Object value = get(key);
        // Values that are not strings are converted with toString, so 3 gives "3" and a stored
        // JSON null gives "null".
        return value instanceof String ? (String) value : value.toString();
    }

    public String optString(String key) {
        return optString(key, "");
    }

    public String optString(String key, String defaultValue) {
        Object value = opt(key);
        // A missing name and a stored JSON null both give defaultValue, so neither comes back as
        // the text "null".
        return value == null || NULL.equals(value) ? defaultValue : value.toString();
    }

    public JsonObject getJsonObject(String key) throws JsonException {
        Object value = get(key);
        // Only JsonObject instances pass; a value of any other type, a plain org.json JSONObject
        // included, is a type error.
        if (value instanceof JsonObject) {
            return (JsonObject) value;
        }
        throw typeError(key, "a JSONObject");
    }

    public JsonObject getJSONObject(String key) throws JsonException {
        return getJsonObject(key);
    }

    public JsonObject optJsonObject(String key) {
        Object value = opt(key);
        // Returns null for a missing name or a value of any other type.
        return value instanceof JsonObject ? (JsonObject) value : null;
    }

    public JsonObject optJSONObject(String key) {
        return optJsonObject(key);
    }

    public JsonArrayUtils getJsonArray(String key) throws JsonException {
        Object value = get(key);
        if (value instanceof JsonArrayUtils) {
            return (JsonArrayUtils) value;
        }
        throw typeError(key, "a JSONArray");
    }

    public JsonArrayUtils getJSONArray(String key) throws JsonException {
        return getJsonArray(key);
    }

    private JsonException typeError(String key, String type) {
        return new JsonException("JSONObject[" + JSONObject.quote(key) + "] is not " + type + ".");
    }

    // ---- text ----

    /**
     * The JSON text of a value: strings quoted, numbers without a needless ".0", objects and
     * arrays (JsonObject, JsonArrayUtils, maps, collections and org.json's own) as their text.
     */
    public static String valueToString(Object value) throws JsonException {
        // Java null and the JSON null sentinel both print as null.
        if (value == null || NULL.equals(value)) {
            return "null";
        }
        if (value instanceof JsonObject || value instanceof JsonArrayUtils
                || value instanceof JSONObject || value instanceof JSONArray) {
            return value.toString();
        }
        if (value instanceof Number) {
            try {
                // A NaN or infinite value makes numberToString throw, and that comes out as
                // JsonException.
                return JSONObject.numberToString((Number) value);
            } catch (JSONException e) {
                throw wrap(e);
            }
        }
        if (value instanceof Boolean) {
            return value.toString();
        }
        if (value instanceof Map) {
            // Maps and collections are first copied into a JsonObject or JsonArrayUtils; the Map
            // copy drops null values.
            return new JsonObject((Map<?, ?>) value).toString();
        }
        if (value instanceof Collection) {
            return new JsonArrayUtils((Collection) value).toString();
        }
        // Any other object is written as the quoted and escaped text of its toString().
        return JSONObject.quote(value.toString());
    }

    /** The compact JSON text of this object, its names in the order they were put. */
    @Override
    public String toString() {
        try {
            StringBuilder sb = new StringBuilder("{");
            for (Iterator<String> it = map.keys(); it.hasNext(); ) {
                String key = it.next();
                // A length above 1 means an entry was already written, so every entry except the
                // first is preceded by a comma.
                if (sb.length() > 1) {
                    sb.append(',');
                }
                // Names are quoted and escaped; values go through valueToString, so nested objects
                // and arrays print recursively.
                sb.append(JSONObject.quote(key)).append(':').append(valueToString(map.opt(key)));
            }
            return sb.append('}').toString();
        } catch (Exception e) {
            // Any exception while writing makes toString return null instead of throwing, so a
            // caller that prints the result may get null.
            return null;
        }
    }
}
