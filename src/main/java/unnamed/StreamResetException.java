/*
 * IOException for a reset HTTP/2 stream, with the stream's error code kept in the public errorCode
 * field.
 */
package unnamed;

import java.io.IOException;

import okhttp3.internal.http2.ErrorCode;

/**
 * Thrown when a stream was reset.
 */

public final class StreamResetException extends IOException {
    public final ErrorCode errorCode;

    public StreamResetException(ErrorCode errorCode) {
        // The message is the fixed prefix followed by the error code.
        super(StringHelper.concat("stream was reset: ", errorCode));
        this.errorCode = errorCode;
    }
}
