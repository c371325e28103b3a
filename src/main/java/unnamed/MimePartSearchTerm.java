package unnamed;

import java.io.IOException;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.search.StringTerm;

/**
 * A search term that matches the text content of parts.
 */
public final class MimePartSearchTerm extends StringTerm {

    public static final long serialVersionUID = -4888862527916911385L;

    public MimePartSearchTerm(String pattern) {
        super(pattern);
    }

    /**
     * The match method.
     *
     * @param p The Part to be searched
     * @return true if the search matches, false otherwise
     */
    public final boolean matchPart(Part p) {

        /*
         * Match the substring search term with all TEXT parts and Message parts
         * of this Part. Return true if any match succeeds.
         */
        try {
            // Text parts are matched directly. Multipart and message/rfc822 parts recurse, so
            // nested parts are searched at any depth.
            if (p.isMimeType("text/*")) {
                String s;
                s = (String) p.getContent();
                if (s == null) {
                    // p.getContent() could have returned an InputStream
                    return false;
                }
                return super.match(s);

            } else if (p.isMimeType("multipart/*")) {
                Multipart mp = (Multipart) p.getContent();
                int count = mp.getCount();
                // Stops at the first child that matches.
                for (int i = 0; i < count; i++) {
                    if (matchPart(mp.getBodyPart(i))) {
                        return true;
                    }
                }
            } else if (p.isMimeType("message/rfc822")) {
                return matchPart((Part) p.getContent());
            }
        } catch (MessagingException | IOException | RuntimeException e) {
        }
        // Any failure while reading content counts as no match, as does any other MIME type.
        return false;
    }

    /**
     * Equality comparison.
     */
    @Override
    public boolean equals(Object obj) {
        // Equal only to another MimePartSearchTerm whose inherited state is equal.
        if (!(obj instanceof MimePartSearchTerm)) {
            return false;
        }
        return super.equals(obj);
    }

    @Override
    public boolean match(Message from) {
        // The whole message is searched as one top-level part.
        return matchPart(from);
    }
}
