package unnamed;

import java.nio.ByteBuffer;

/**
 * Composition Time to Sample Box ({@code ctts}): a table of sample counts and their
 * composition time offsets.
 */
public class CompositionTimeToSampleBox extends BoxBase {
    public Entry[] entries;

    /**
     * Leaves entries null; entries must be set before write is called.
     */
    public CompositionTimeToSampleBox() {
        super(new BoxType("ctts"));
    }

    public CompositionTimeToSampleBox(Entry[] entries) {
        super(new BoxType("ctts"));
        this.entries = entries;
    }

    @Override
    public void write(ByteBuffer out) {
        // The base header is written first, then the entry count, then two 32-bit ints per entry:
        // 3 entries add 4 + 24 bytes.
        super.write(out);
        out.putInt(entries.length);
        for (int i = 0; i < entries.length; i++) {
            out.putInt(entries[i].sampleCount);
            out.putInt(entries[i].sampleOffset);
        }
    }

    public static class Entry {
        public int sampleCount;
        public int sampleOffset;

        public Entry(int sampleCount, int sampleOffset) {
            this.sampleCount = sampleCount;
            this.sampleOffset = sampleOffset;
        }
    }
}
