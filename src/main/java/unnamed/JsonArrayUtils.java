package unnamed;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A JSON array: an ordered sequence of values. Its external text form is a
 * string wrapped in square brackets with commas separating the values.
 * <p>
 * The constructor can convert a JSON text into a Java object. The
 * <code>toString</code> method converts to JSON text.
 * <p>
 * A <code>get</code> method returns a value if one can be found, and throws an
 * exception if one cannot be found.
 */
public class JsonArrayUtils {
    /**
     * The arrayList where the array's values are kept.
     */
    public ArrayList values;

    /**
     * Construct an empty JSON array.
     */
    public JsonArrayUtils() {
        this.values = new ArrayList();
    }


    /**
     * Construct a JSON array from a tokener.
     * @param x A tokener
     * @throws JsonException If there is a syntax error.
     */
    public JsonArrayUtils(JsonTokener x) throws JsonException {
        // Starts from an empty list, so an immediate ']' yields an empty array.
        this();
        char c = x.nextClean();
        char q;
        // '(' is accepted as an opener too. q records which closer must end the array.
        if (c == '[') {
            q = ']';
        } else if (c == '(') {
            q = ')';
        } else {
            throw x.syntaxError("A JSONArray text must start with '['");
        }
        if (x.nextClean() == ']') {
            return;
        }
        x.back();
        for (;;) {
            // A comma where a value is expected stores null. "[1,,2]" gives 1, null, 2, and "[,1]"
            // gives null, 1.
            if (x.nextClean() == ',') {
                x.back();
                this.values.add(null);
            } else {
                x.back();
                this.values.add(x.nextValue());
            }
            c = x.nextClean();
            switch (c) {
                // ';' separates values just like ','. A separator right before ']' ends the array
                // without adding null, so "[1,]" has length 1.
                case ';':
                case ',':
                    if (x.nextClean() == ']') {
                        return;
                    }
                    x.back();
                    break;
                case ']':
                case ')':
                    // The closer must match the opener, so "(1]" is a syntax error.
                    if (q != c) {
                        throw x.syntaxError("Expected a '" + new Character(q) + "'");
                    }
                    return;
                default:
                    throw x.syntaxError("Expected a ',' or ']'");
            }
        }
    }


    /**
     * Construct a JSON array from a source JSON text.
     * @param source A string that begins with
     * <code>[</code>&nbsp;<small>(left bracket)</small>
     * and ends with <code>]</code>&nbsp;<small>(right bracket)</small>.
     * @throws JsonException If there is a syntax error.
     */
    public JsonArrayUtils(String source) throws JsonException {
        this(new JsonTokener(source));
    }


    /**
     * Construct a JSON array from a Collection.
     * @param collection A Collection.
     */
    public JsonArrayUtils(Collection collection) {
        // Null gives an empty array. Otherwise the elements are copied, so later changes to
        // collection do not show here.
        this.values = collection == null ? new ArrayList() : new ArrayList(
                collection);
    }

    /**
     * Get the number of elements in the array, included nulls.
     *
     * @return The length (or size).
     */
    public int length() {
        return this.values.size();
    }

    /**
     * Get the int value associated with an index.
     * @param index The index must be between 0 and length() - 1.
     * @return The value.
     * @throws JsonException If there is no value for the index or if the
     * value is not a number.
     */
    public int getInt(int index)throws JsonException {
        Object o = get(index);
        // Numbers are narrowed with intValue(). Other values are parsed as a double and truncated
        // toward zero: "3.9" gives 3 and "-2.5" gives -2.
        if (o instanceof Number) {
            return ((Number)o).intValue();
        }
        Object value = get(index);
        try {
            return (int) (value instanceof Number ? ((Number)value).doubleValue() : Double
                    .valueOf((String)value).doubleValue());
        } catch (Exception e) {
            // Non-numeric strings and non-string values such as Boolean both end here.
            throw new JsonException("JSONArray[" + index + "] is not a number.");
        }
    }
    /**
     * Get the JSON object associated with an index.
     * @param index subscript
     * @return A JSON object value.
     * @throws JsonException If there is no value for the index or if the
     * value is not a JSON object
     */
    public JsonObject getJSONObject(int index) throws JsonException {
        Object o = get(index);
        if (o instanceof JsonObject) {
            return (JsonObject)o;
        }
        throw new JsonException("JSONArray[" + index + "] is not a JSONObject.");
    }
    /**
     * Get the string associated with an index.
     * @param index The index must be between 0 and length() - 1.
     * @return A string value.
     * @throws JsonException If there is no value for the index.
     */
    public String getString(int index) throws JsonException {
        Object object = get(index);
            // Any stored element is returned via toString(), so the number 5 gives "5".
            return object.toString();
    }
    /**
     * Make an JSON external form of this array. For compactness, no
     * unnecessary whitespace is added.
     * @return a printable, displayable form of this
     * array, or null if it cannot be built.
     */
    @Override
    public String toString() {
        try {
            StringBuilder sb = new StringBuilder().append('[');
            int len = length();
            StringBuffer buffer = new StringBuffer();

            // Values are joined with commas and no spaces. A failure on any element makes the
            // whole result null.
            for (int i = 0; i < len; i += 1) {
                if (i > 0) {
                    buffer.append(",");
                }
                buffer.append(JsonObject.valueToString(this.values.get(i)));
            }
            return sb.append(buffer.toString()).append(']').toString();
        } catch (Exception e) {
            return null;
        }
    }
    /**
     * Get the value associated with an index.
     *
     * @param index The index must be between 0 and length() - 1.
     * @return The value.
     * @throws JsonException If there is no value for the index.
     */
    public Object get(int index) throws JsonException {
        Object o = index >= 0 && index < length() ? this.values.get(index)
                : null;
        // Out-of-range indexes and stored nulls both throw "not found", so nulls that length()
        // counts cannot be fetched here.
        if (o == null) {
            throw new JsonException("JSONArray[" + index + "] not found.");
        }
        return o;
    }
}
