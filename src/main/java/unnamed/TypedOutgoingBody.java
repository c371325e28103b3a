package unnamed;

/**
 * The length and the written bytes both come from the same content, so they agree.
 */
public class TypedOutgoingBody extends OutgoingBody {
    public final MediaType contentType;
    public final SizedContent content;

    public TypedOutgoingBody(MediaType contentType, SizedContent sizedContent) {
        this.contentType = contentType;
        this.content = sizedContent;
    }

    @Override
    public long contentLength() {
        return this.content.length();
    }

    @Override
    public MediaType contentType() {
        return this.contentType;
    }

    @Override
    public void writeTo(BodySink bodySink) {
        bodySink.write(this.content);
    }
}
