/*
 * A task that hands a new HTTP/2 stream to the connection's listener. If the listener throws
 * IOException, the failure is logged with the host name and the stream is closed with
 * PROTOCOL_ERROR.
 */
package unnamed;

import java.io.IOException;

public class StreamNotifyTask extends AsyncTaskBase {
	public final ReaderRunnable readerRunnable;
	public final Http2Stream stream;

	public StreamNotifyTask(ReaderRunnable readerRunnable, String messageX, Object[] args, Http2Stream stream) {
		super(messageX, args);
		this.readerRunnable = readerRunnable;
		this.stream = stream;
	}

	@Override
	public void execute() {
		try {
			this.readerRunnable.this$0.listener.onStream(this.stream);
		} catch (IOException e) {
			Http2ConnectionPlatform.logger.log(4,
					Ub.create("Http2Connection.Listener failure for ")
							.append(this.readerRunnable.this$0.hostname)
							.toString(),
					e);
			try {
				// An error while closing is ignored, since the stream is being dropped anyway.
				this.stream.close(ErrorCode.PROTOCOL_ERROR);
			} catch (IOException e1) {
			}
			return;
		}

	}
}
