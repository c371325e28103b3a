/*
 * Models the MP4 "stsc" box, which maps chunks to samples per chunk and a sample description
 * index, and serializes it. After the base header fields it writes the entry count and then three
 * 32-bit ints per entry.
 */
package unnamed;

import org.jcodec.containers.mp4.boxes.FullBox;
import org.jcodec.containers.mp4.boxes.Header;
import java.nio.ByteBuffer;

/**
 * 取样 to chunk mp4 容器
 */
public class SampleToChunkBox extends FullBox {
    public SampleToChunkEntry[] entries;

    public SampleToChunkBox(SampleToChunkEntry[] entries) {
        super(new Header("stsc"));
        this.entries = entries;
    }

    @Override
    public void doWrite(ByteBuffer out) {
        // The base class writes its own fields (version and flags) before the entry table.
        super.doWrite(out);
        // Example: two entries add 4 + 2 × 12 = 28 bytes after the base fields.
        out.putInt(entries.length);
        for (SampleToChunkEntry entry : entries) {
            // firstChunk is a long but is written as an int, so values above 2^31 - 1 keep only
            // their low 32 bits.
            out.putInt((int) entry.firstChunk);
            out.putInt(entry.samplesPerChunk);
            out.putInt(entry.sampleDescriptionIndex);
        }
    }

    /**
     * 取样 to chunk 入口类
     */
    public static class SampleToChunkEntry {
        public long firstChunk;
        public int samplesPerChunk;
        public int sampleDescriptionIndex;

        public SampleToChunkEntry(long firstChunk, int samplesPerChunk, int sampleDescriptionIndex) {
            this.firstChunk = firstChunk;
            this.samplesPerChunk = samplesPerChunk;
            this.sampleDescriptionIndex = sampleDescriptionIndex;
        }
    }

    /**
     * 默认构造函数
     */
    public SampleToChunkBox() {
        // entries stays null here and must be set before doWrite is called.
        super(new Header("stsc"));
    }
}
