/*
 * Immutable holder of four ints plus limit, which is computed as pos plus size; for example, pos 4
 * and size 10 give limit 14.
 */
package unnamed;

public final class Range {

    public final int start;
    public final int stop;
    public final int pos;
    public final int size;
    public final int limit;

    public Range(int start, int pos, int size, int stop) {
        this.start = start;
        this.stop = stop;
        this.pos = pos;
        this.size = size;
        limit = pos + size;
    }
}
