package unnamed;

import java.nio.ByteBuffer;

/**
 * 取样 to chunk mp4 容器
 */
public class SampleToChunkBox extends BoxBase {
    public SampleToChunkEntry[] entries;

    public SampleToChunkBox(SampleToChunkEntry[] entries) {
        super(new BoxType("stsc"));
        this.entries = entries;
    }

    @Override
    public void writePayload(ByteBuffer out) {
        // The parent payload is written first, then the entry count and entries.
        super.writePayload(out);
        // Each entry adds three 32-bit ints, so two entries take 4 + 24 = 28 bytes here.
        out.putInt(entries.length);
        for (SampleToChunkEntry entry : entries) {
            // The cast keeps only the low 32 bits of firstChunk.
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
        // entries stays null here and must be set before writePayload is called.
        super(new BoxType("stsc"));
    }
}
