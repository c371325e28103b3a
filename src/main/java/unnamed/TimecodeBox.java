/*
 * MP4 sample entry of type tmcd whose write appends timecode fields after the base sample entry
 * data.
 */
package unnamed;

import org.jcodec.containers.mp4.boxes.BoxFactory;
import org.jcodec.containers.mp4.boxes.Header;
import org.jcodec.containers.mp4.boxes.SampleEntry;
import java.nio.ByteBuffer;
import java.util.HashMap;

public class TimecodeBox extends SampleEntry {
    public int flags;
    public int timeScale;
    public int frameDuration;
    public byte numFrames;

    public static class Defaults extends BoxFactory {

        public Defaults() {
            new HashMap<>();
        }

    }

    public static final Defaults defaults = new Defaults();

    public TimecodeBox() {
        super(new Header("tmcd"));
        Defaults defaults = TimecodeBox.defaults;
    }

    @Override
    public void write(ByteBuffer buffer) {
        // The base entry data comes first; then four 4-byte ints, a zero, flags, timeScale and
        // frameDuration, and two single bytes, 18 bytes in all.
        super.write(buffer);
        buffer.putInt(0); //reserved
        buffer.putInt(flags);
        buffer.putInt(timeScale);
        buffer.putInt(frameDuration);
        buffer.put(numFrames);
        buffer.put((byte) 0xcf); //1 byte unused
    }
}
