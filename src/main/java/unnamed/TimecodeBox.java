package unnamed;

import java.nio.ByteBuffer;
import java.util.HashMap;

public class TimecodeBox extends Box2 {
    public int flags;
    public int timeScale;
    public int frameDuration;
    public byte numFrames;

    public static class Defaults extends Registry {

        public Defaults() {
            new HashMap<>();
        }

    }

    public static final Defaults defaults = new Defaults();

    public TimecodeBox() {
        super(new BoxType("tmcd"));
        Defaults defaults = TimecodeBox.defaults;
    }

    @Override
    public void write(ByteBuffer buffer) {
        super.write(buffer);
        buffer.putInt(0); //reserved
        buffer.putInt(flags);
        buffer.putInt(timeScale);
        buffer.putInt(frameDuration);
        buffer.put(numFrames);
        buffer.put((byte) 0xcf); //1 byte unused
    }
}
