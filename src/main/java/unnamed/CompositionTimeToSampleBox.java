/*
 * Models an MP4 ctts box as a table of sample count and composition offset pairs, and serializes
 * that table after the full-box header written by the parent class.
 */
package unnamed;

import org.jcodec.containers.mp4.boxes.Box;
import org.jcodec.containers.mp4.boxes.Header;
import org.jcodec.containers.mp4.boxes.FullBox;
import org.jcodec.containers.mp4.boxes.NodeBox;
import org.jcodec.containers.mp4.boxes.SampleEntry;
import java.nio.ByteBuffer;

/**
 * Composition Time to Sample Box ({@code ctts}): a table of sample counts and their
 * composition time offsets.
 */
public class CompositionTimeToSampleBox extends FullBox {
    public Entry[] entries;

    public CompositionTimeToSampleBox() {
        super(new Header("ctts"));
    }

    public CompositionTimeToSampleBox(Entry[] entries) {
        super(new Header("ctts"));
        this.entries = entries;
    }

    @Override
    public void write(ByteBuffer out) {
        super.write(out);
        // entries must be set before writing, because the no-argument constructor leaves it null.
        out.putInt(entries.length);
        // Each entry takes eight bytes, count then offset, in the buffer's byte order, which is
        // big-endian by default.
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
