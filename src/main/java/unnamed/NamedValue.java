package unnamed;

/**
 * A value under a name; CodedValue adds an integer code.
 */
public class NamedValue {
    public String name;
    public Object value;

    public NamedValue(String name, Object value) {
        this.name = name;
        this.value = value;
    }
}
