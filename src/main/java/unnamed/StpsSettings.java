package unnamed;

public class StpsSettings extends BoxBase {

    /**
     * A box whose type code is the four characters "stps".
     */
    public StpsSettings() {
        super(new BoxType("stps"));
    }
}
