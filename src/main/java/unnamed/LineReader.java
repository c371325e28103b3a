package unnamed;

import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Reads '\n'-terminated lines from a byte stream through an 8192-byte buffer. The stream is used
 * as the lock.
 */
public class LineReader implements Closeable {
    public final InputStream in;
    public final Charset charset;
    public byte[] buf;
    public int pos;
    public int end;

    /**
     * Constructs a new {@code LineReader} with an 8192-byte buffer and the
     * specified character set.
     *
     * @param in
     *            the {@code InputStream} from which this reader reads bytes
     * @param charset
     *            the {@code Charset} used for decoding bytes into characters
     * @throws NullPointerException
     *             if {@code in} or {@code charset} is {@code null}
     * @throws IllegalArgumentException
     *             if {@code charset} is not supported
     */
    public LineReader(InputStream in, Charset charset) {
        if (in == null || charset == null) {
            throw new NullPointerException();
        }
        // Bytes are scanned for '\n' directly, which relies on one byte per character.
        if (!charset.equals(CharsetConstants.ASCII)) {
            throw new IllegalArgumentException("Unsupported encoding");
        }
        this.in = in;
        this.charset =  charset;
        buf = new byte[8192];
    }

    /**
     * Closes this reader. This implementation closes the underlying stream
     * and sets the buffer to null. If the buffer is already null, this method
     * does nothing.
     *
     * @throws IOException
     *             if an error occurs while closing the reader
     */
    @Override
    public void close() throws IOException {
        // buf == null marks the reader closed, so a second close does nothing and later reads
        // throw.
        synchronized (in) {
            if (buf != null) {
                buf = null;
                in.close();
            }
        }
    }

    /**
     * Refills from index 0. End of stream becomes EOFException, so a successful fill always leaves
     * at least one byte.
     */
    public final void fillBuf() throws IOException {
        int result = in.read(buf, 0, buf.length);
        if (result == -1) {
            throw new EOFException();
        }
        pos = 0;
        end = result;
    }

    /**
     * Reads the next line of text available from this reader. A line is
     * terminated by {@code '\n'}; the returned string does not include it.
     *
     * @return the contents of the line
     * @throws EOFException
     *             if the end of the stream is reached before a line terminator.
     * @throws IOException
     *             if this reader is closed or some other I/O error occurs.
     */
    public String readLine() throws IOException {
        synchronized (in) {
            if (buf == null) {
                throw new IOException("LineReader is closed");
            }
            // Read more data if we are at the end of the buffered data
            // Though it's an error to read after an exception, we will let {@code fillBuf()}
            // throw again if that happens; thus we need to use "end == -1" to check for
            // previous exceptions.
            if (pos >= end) {
                fillBuf();
            }

            int lineEnd = -1;
            for (int i = pos; i != end; ++i) {
                if (buf[i] == '\n') {
                    lineEnd = i;
                    break;
                }
            }
            if (lineEnd != -1) {
                String res = null;

                int lineLength = lineEnd - pos;
                // A '\r' right before '\n' is dropped, so "ab\r\n" gives "ab". A lone '\r'
                // elsewhere stays in the line.
                if (lineEnd != pos && buf[lineEnd - 1] == '\r') {
                    lineLength -= 1;
                }
                res = new String(buf, pos, lineLength, charset.name());
                // Bytes after the '\n' stay buffered for the next call.
                pos = lineEnd + 1;
                return res;
            }

            // The line spans buffer fills, so its pieces are gathered with 80 bytes of headroom.
            LineBuffer out = new LineBuffer(this, end - pos + 80);
            while (true) {
                out.write(buf, pos, end - pos);
                // Mark unterminated line in case fillBuf throws EOFException or IOException.
                end = -1;
                fillBuf();
                int charPos = pos;
                for (int i = charPos; i != end; ++i) {
                    if (buf[i] == '\n') {
                        if (i != charPos) {
                            out.write(buf, charPos, i - charPos);
                        }
                        // Leaves pos after the terminator; the rest of this fill serves the next
                        // call.
                        pos = i + 1;

                        return out.toString();
                    }
                }
            }
        }
    }
    
    public static Charset getCharset(LineReader lineReader) {
        return lineReader.charset;
    }
}
