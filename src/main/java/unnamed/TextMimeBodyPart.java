/*
 * Holds text encoded as bytes and serves those bytes as a stream with a given content type. The
 * constructor parses the content type as type "/" subtype plus parameters to find a charset, then
 * maps that charset to a Java charset name. It falls back to the default Java charset when no
 * charset is found or parsing fails. getInputStream then streams the encoded bytes.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class TextMimeBodyPart implements ResourceStream {

    public String name;
    public String contentType;
    public byte[] data;
    public int length;

    public TextMimeBodyPart(String text, String contentType)
            throws UnsupportedEncodingException {
        this.length = -1;
        this.name = "";
        String encoding = null;
        try {
            // The type and the subtype must each come back as a token of type -1, with a '/' token
            // between them; anything else raises MimeParseException.
            HeaderTokenizer contentTypeParser = new HeaderTokenizer(contentType, "()<>@,;:\\\"\t []/?=");
            HeaderTokenizer.Token typeToken = contentTypeParser.next();
            if (typeToken.type != -1)
                throw new MimeParseException("In Content-Type string <" + contentType
                        + ">, expected MIME type, got " + typeToken.value);
            String type = typeToken.value;
            HeaderTokenizer.Token slashToken = contentTypeParser.next();
            if ((char) slashToken.type != '/')
                throw new MimeParseException("In Content-Type string <" + contentType
                        + ">, expected '/', got " + slashToken.value);
            HeaderTokenizer.Token subtypeToken = contentTypeParser.next();
            if (subtypeToken.type != -1)
                throw new MimeParseException("In Content-Type string <" + contentType
                        + ">, expected MIME subtype, got " + subtypeToken.value);
            String subtype = subtypeToken.value;
            // Whatever follows the subtype, such as "; charset=UTF-8", is parsed as a parameter
            // list.
            String remainder = contentTypeParser.getRemainder();

            ParameterList contentTypeParams = null;
            if (remainder != null)
                contentTypeParams = new ParameterList(remainder);

            if (contentTypeParams != null)
                encoding = contentTypeParams.get("charset");
        } catch (MimeParseException e) {
            // An unparsable content type falls back to the default charset
        }
        encoding = MimeUtil.toJavaCharset(encoding);

        if (encoding == null)
            encoding = MimeUtil.getDefaultJavaCharset();

        // An unknown charset name makes getBytes throw UnsupportedEncodingException out of the
        // constructor.
        this.data = text.getBytes(encoding);
        this.contentType = contentType;
    }

    @Override
    public String getContentType() {
        return this.contentType;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        if (this.data == null)
            throw new IOException("no data");
        // length starts at -1 and is set to the whole array on first use.
        if (this.length < 0)
            this.length = this.data.length;
        return new OffsetInputStream(this.data, 0, this.length);
    }

    @Override
    public String getName() {
        return this.name;
    }
}
