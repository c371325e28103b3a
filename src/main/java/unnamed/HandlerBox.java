/*
 * Writes an MP4 "hdlr" box through jcodec's FullBox. The fields are set by the second constructor
 * or directly. doWrite lays out the FullBox header first, then the handler type, component name
 * and manufacturer as ASCII, then two ints, then name.
 */
package unnamed;

import org.jcodec.common.JCodecUtil;
import org.jcodec.containers.mp4.boxes.FullBox;
import org.jcodec.containers.mp4.boxes.Header;
import java.nio.ByteBuffer;

/**
 * A handler reference box (hdlr)
 */
public class HandlerBox extends FullBox {
    public HandlerBox() {
        super(new Header("hdlr"));
    }

    public HandlerBox(String handlerType, String name, String componentManufacturer,
                      int componentFlags, int componentFlagsMask) {
        super(new Header("hdlr"));
        this.handlerType = handlerType;
        // The name argument goes to componentName, and the name field is set to the empty string.
        this.componentName = name;
        this.componentManufacturer = componentManufacturer;
        this.componentFlags = componentFlags;
        this.componentFlagsMask = componentFlagsMask;
        this.name = "";
    }

    @Override
    public void doWrite(ByteBuffer byteBuffer) {
        // The FullBox fields have to come first, since the hdlr payload follows them in the box
        // layout.
        super.doWrite(byteBuffer);
        byteBuffer.put(JCodecUtil.asciiString(this.handlerType));
        byteBuffer.put(JCodecUtil.asciiString(this.componentName));
        byteBuffer.put(JCodecUtil.asciiString(this.componentManufacturer));
        // putInt writes four bytes in the buffer's byte order, big-endian unless it was changed; a
        // buffer without room throws BufferOverflowException.
        byteBuffer.putInt(this.componentFlags);
        byteBuffer.putInt(this.componentFlagsMask);
        // A null name writes nothing, so the box simply ends after the flags mask.
        if (this.name != null) {
            byteBuffer.put(JCodecUtil.asciiString(this.name));
        }
    }

    public String handlerType;
    public String componentName;
    public String componentManufacturer;
    public int componentFlags;
    public int componentFlagsMask;
    public String name;
}
