package unnamed;

public final class MessageIdSearchTerm extends SearchTerm {
    public static final long serialVersionUID = -2121096296454691963L;

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof MessageIdSearchTerm)) {
            return false;
        }
        return super.equals(obj);
    }

    @Override
    public boolean match(MailMessage message) {
        String[] messageIdHeaders;
        try {
            messageIdHeaders = message.getHeader("Message-ID");
            if (messageIdHeaders == null) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        for (int i = 0; i < messageIdHeaders.length; i++) {
            if (super.matchString(messageIdHeaders[i])) {
                return true;
            }
        }
        return false;
    }
}
