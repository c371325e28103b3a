/*
 * Segment over a BitArray that always writes the fixed prefix (3103) and returns positions
 * unchanged.
 */
package unnamed;

public final class FixedPrefixSegment extends BaseSegment {

    public FixedPrefixSegment(BitArray p1) {
        super(p1);
    }

    @Override
    public void appendPrefix(StringBuilder elements, int value) {
        // The value argument is ignored.
        elements.append("(3103)");
    }

    @Override
    public int adjustValue(int pos) {
        return pos;
    }
}
