package unnamed;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.ByteString;

/**
 * An OkHttp request body holding a fixed ByteString with a given media type.
 */
public class TypedOutgoingBody extends RequestBody {
    public final MediaType contentType;
    public final ByteString content;

    public TypedOutgoingBody(MediaType contentType, ByteString sizedContent) {
        this.contentType = contentType;
        this.content = sizedContent;
    }

    @Override
    public long contentLength() {
        // The exact byte count is known in advance, so the length is never reported as unknown
        // (-1).
        return this.content.size();
    }

    @Override
    public MediaType contentType() {
        return this.contentType;
    }

    @Override
    public void writeTo(BufferedSink bodySink) throws IOException {
        // The whole content is written on each call, so the body can be written more than once.
        bodySink.write(this.content);
    }
}
