/*
 * A mail search term that matches a message when any of its Message-ID header values passes
 * StringTerm's pattern match. A missing header, or any exception while reading headers, counts as
 * no match.
 */
package unnamed;

import javax.mail.Message;
import javax.mail.search.StringTerm;

public final class MessageIdSearchTerm extends StringTerm {
    public static final long serialVersionUID = -2121096296454691963L;

    public MessageIdSearchTerm(String messageId) {
        super(messageId);
    }

    @Override
    public boolean equals(Object obj) {
        // The type check keeps instances of other StringTerm subclasses with the same pattern from
        // comparing equal.
        if (!(obj instanceof MessageIdSearchTerm)) {
            return false;
        }
        return super.equals(obj);
    }

    @Override
    public boolean match(Message message) {
        String[] messageIdHeaders;
        try {
            messageIdHeaders = message.getHeader("Message-ID");
            if (messageIdHeaders == null) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        // One matching value is enough, even when a message carries several Message-ID headers.
        for (int i = 0; i < messageIdHeaders.length; i++) {
            if (super.match(messageIdHeaders[i])) {
                return true;
            }
        }
        return false;
    }
}
