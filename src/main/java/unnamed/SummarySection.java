/*
 * Section whose description is its bit array formatted into a new StringBuilder with the argument
 * 5.
 */
package unnamed;

public final class SummarySection extends Section {

    public SummarySection(BitArray bitArray) {
        super(bitArray);
    }

    @Override
    public String describe() {
        final StringBuilder dst = new StringBuilder();
        return bitArray.format(dst, 5);
    }
}
