/*
 * Defines a box whose type is the four-character code moof.
 */
package unnamed;

public class MovieFragmentBox extends Box {
    public MovieFragmentBox() {
        super(new BoxType("moof"));
    }
}
