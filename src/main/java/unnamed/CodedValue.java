/*
 * Adds an integer code to a named value; value is passed to super and also kept in this field.
 */
package unnamed;

public class CodedValue extends NamedValue {
    public int code;
    public Object value;

    public CodedValue(int code, String name, Object value) {
        super(name, value);
        this.code = code;
        this.value = value;
    }
}
