package unnamed;

import java.nio.ByteBuffer;

/**
 * A handler reference box (hdlr)
 */
public class HandlerBox extends BoxBase {
    /**
     * Fields stay at their defaults until set.
     */
    public HandlerBox() {
        super(new BoxType("hdlr"));
    }

    public HandlerBox(String handlerType, String name, String componentManufacturer,
                      int componentFlags, int componentFlagsMask) {
        super(new BoxType("hdlr"));
        this.handlerType = handlerType;
        this.componentName = name;
        this.componentManufacturer = componentManufacturer;
        this.componentFlags = componentFlags;
        this.componentFlagsMask = componentFlagsMask;
        // name starts empty, so it is written as zero bytes rather than skipped.
        this.name = "";
    }

    @Override
    public void writeBoxContent(ByteBuffer byteBuffer) {
        // The base content goes first, then type, component name, manufacturer, flags, mask and
        // name, in that fixed order. Ints use the buffer's byte order.
        super.writeBoxContent(byteBuffer);
        byteBuffer.put(AsciiBytes.toBytes(this.handlerType));
        byteBuffer.put(AsciiBytes.toBytes(this.componentName));
        byteBuffer.put(AsciiBytes.toBytes(this.componentManufacturer));
        byteBuffer.putInt(this.componentFlags);
        byteBuffer.putInt(this.componentFlagsMask);
        // A null name writes nothing, so the box ends after the flags mask.
        if (this.name != null) {
            byteBuffer.put(AsciiBytes.toBytes(this.name));
        }
    }

    public String handlerType;
    public String componentName;
    public String componentManufacturer;
    public int componentFlags;
    public int componentFlagsMask;
    public String name;
}
