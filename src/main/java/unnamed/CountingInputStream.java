/*
 * Wraps an input stream and passes every successful read on to a ProgressListener before returning
 * the result unchanged to the caller.
 */
package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CountingInputStream extends FilterInputStream {
    public InputStream in;
    public ProgressListener listener;

    public CountingInputStream(InputStream input, ProgressListener progressListener) {
        super(input);

        in = input;
        listener = progressListener;
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        // Zero or -1 (end of stream) means no bytes were read, so the listener is only called when
        // len is positive.
        int len = in.read(buffer, byteOffset, byteCount);
        if (len > 0) {
            listener.update(buffer, byteOffset, len);
        }
        return len;
    }

    @Override
    public int read() throws IOException {
        // For the single-byte read the return value is the byte itself, so 0 is valid data and
        // only -1 is skipped.
        int len = in.read();
        if (len >= 0) {
            listener.update(len);
        }
        return len;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        int len = in.read(buffer);
        if (len > 0) {
            listener.update(buffer, 0, len);
        }
        return len;
    }
}
