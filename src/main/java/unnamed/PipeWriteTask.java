/*
 * Writes a data handler's content into a piped stream on whatever thread runs it, so another
 * thread can read it from the connected input end.
 */
package unnamed;

import java.io.IOException;
import java.io.PipedOutputStream;

public class PipeWriteTask implements Runnable {

    public final DataHandler owner;
    public final DataContentHandler contentHandler;
    public final PipedOutputStream out;

    public PipeWriteTask(DataHandler owner, DataContentHandler contentHandler, PipedOutputStream out) {
        this.owner = owner;
        this.contentHandler = contentHandler;
        this.out = out;
    }

    @Override
    public void run() {
        try {
            contentHandler.writeTo(DataHandler.a(owner), DataHandler.b(owner), out);
        } catch (IOException ioexception) {
        } finally {
            // Closing in every case lets the reader see end of stream instead of blocking; write
            // errors are dropped.
            try {
                out.close();
            } catch (IOException ioexception) {
            }
        }
    }
}
