/*
 * Acts as a javax.mail search term that matches a message when any value of the named header
 * matches the pattern under StringTerm's matching rules.
 */
package unnamed;

import java.util.Locale;

import javax.mail.Message;
import javax.mail.search.StringTerm;

public final class HeaderMatcher extends StringTerm {
    public String headerName;
    public static final long serialVersionUID = 8342514650333389122L;

    public HeaderMatcher(String headerName, String pattern) {
        super(pattern);
        this.headerName = headerName;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof HeaderMatcher)) {
            return false;
        }
        HeaderMatcher he = (HeaderMatcher) obj;
        // Header names compare ignoring case, matching the Locale.ENGLISH lowercasing in hashCode,
        // so equal terms hash alike.
        return he.headerName.equalsIgnoreCase(this.headerName)
                && super.equals(he);
    }

    @Override
    public int hashCode() {
        return this.headerName.toLowerCase(Locale.ENGLISH).hashCode() + super.hashCode();
    }

    @Override
    public boolean match(Message mailMessage) {
        String[] val;
        // A missing header, or any exception while reading headers, counts as no match instead of
        // propagating.
        try {
            val = mailMessage.getHeader(this.headerName);
            // no such header
            if (val == null) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        // Each occurrence of the header is tried in order, and the first matching value ends the
        // search with true.
        for (int i = 0; i < val.length; i++) {
            if (super.match(val[i])) {
                return true;
            }
        }
        return false;
    }
}
