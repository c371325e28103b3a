/*
 * An OutputStream that keeps written bytes in a growing array until the total would pass limit.
 * The write that would pass it sets buffer to null and stores nothing, and from then on writes are
 * only counted. count always holds the total number of bytes written, kept or not; with limit 10,
 * the 11th byte drops the array and makes count 11. A negative limit never drops it.
 */
package unnamed;

import java.io.OutputStream;

public class BoundedByteStream extends OutputStream {

    public int count;

    /**
     * The buffer where data is stored.
     */
    public byte buffer[];

    public int limit;

    public BoundedByteStream(int limit) {
        count = 0;
        buffer = new byte[8192];
        this.limit = limit;
    }

    @Override
    public void write(int b) {
        int newcount = count + 1;
        if (buffer != null) {
            if (newcount > limit && limit >= 0) {
                buffer = null;
            } else {
                if (newcount > buffer.length) {
                    // Grows to double the size or to the exact need, whichever is larger. A full
                    // 8192-byte array plus one byte becomes 16384; a 20000-byte write into an
                    // empty array gives 20000.
                    byte newbuf[] = new byte[Math.max(buffer.length << 1, newcount)];
                    System.arraycopy(buffer, 0, newbuf, 0, count);
                    buffer = newbuf;
                    buffer[count] = (byte) b;
                } else {
                    buffer[count] = (byte) b;
                }
            }
        }
        count = newcount;
    }

    @Override
    public void write(byte b[], int off, int len) {
        // The (off + len) < 0 test catches an int overflow of the sum.
        if ((off < 0) || (off > b.length) || (len < 0) || ((off + len) > b.length) || ((off + len) < 0)) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            return;
        }
        int newcount = count + len;
        if (buffer != null) {
            if (newcount > limit && limit >= 0) {
                buffer = null;
            } else {
                if (newcount > buffer.length) {
                    byte newbuf[] = new byte[Math.max(buffer.length << 1, newcount)];
                    System.arraycopy(buffer, 0, newbuf, 0, count);
                    buffer = newbuf;
                    System.arraycopy(b, off, buffer, count, len);
                } else {
                    System.arraycopy(b, off, buffer, count, len);
                }
            }
        }
        count = newcount;
    }

    @Override
    public void write(byte b[]) {
        write(b, 0, b.length);
    }

}
