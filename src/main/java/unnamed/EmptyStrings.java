/*
 * Holds one shared empty String made by new String(), a separate object from the literal.
 */
package unnamed;

public class EmptyStrings {
    public static final String empty = new String();
}
