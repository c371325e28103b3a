/*
 * Writes the body of a "colr" box: the "nclc" tag, then primaries, transfer function and matrix as
 * 16-bit values, in that order and in the buffer's byte order.
 */
package unnamed;

import java.nio.ByteBuffer;

public class ColourInfoBox extends Box {

    public short primaries;
    public short transferFunction;
    public short matrix;


    public ColourInfoBox() {
        super(new BoxType("colr"));
    }


    @Override
    public void writeBody(ByteBuffer byteBuffer) {
        byteBuffer.put(AsciiBytes.encode("nclc"));
        byteBuffer.putShort(this.primaries);
        byteBuffer.putShort(this.transferFunction);
        byteBuffer.putShort(this.matrix);
    }
}
