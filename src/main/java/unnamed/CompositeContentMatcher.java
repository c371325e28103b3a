/*
 * A mail filter rule made of two child rules that matches a mail when at least one child matches
 * it. Equality compares the children position by position, and the hash is the sum of the
 * children's hashes.
 */
package unnamed;

import javax.mail.Message;

/**
 * {@link CompositeContentMatcher} - A rule which applies to more than one child rule.
 *
 */
public final class CompositeContentMatcher extends FilterRule {

    public static final long serialVersionUID = 5380534067523646936L;

    /**
     * The child rules.
     */
    public FilterRule[] children;

    /**
     * Initializes a new instance of {@link CompositeContentMatcher}.
     */
    public CompositeContentMatcher(final FilterRule rule1, final FilterRule rule2) {
        super();
        children = new FilterRule[2];
        children[0] = rule1;
        children[1] = rule2;
    }

    /**
     * Gets the sub-rules.
     */
    public FilterRule[] getChildren() {
        // Returns a shallow copy of the array, so callers can't replace entries in children, but
        // the rule objects are the same instances.
        return children.clone();
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof CompositeContentMatcher)) {
            return false;
        }
        final CompositeContentMatcher other = (CompositeContentMatcher) obj;
        if (other.children.length != children.length) {
            return false;
        }
        for (int i = 0; i < children.length; i++) {
            // (A, B) and (B, A) are not equal, yet their hash codes match because the sum ignores
            // order.
            if (!children[i].equals(other.children[i])) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        for (int i = 0; i < children.length; i++) {
            hash += children[i].hashCode();
        }
        return hash;
    }

    @Override
    public boolean match(final Message mail) {
        for (int i = 0; i < children.length; i++) {
            // Stops at the first child that matches, so later children are not evaluated.
            if (children[i].match(mail)) {
                return true;
            }
        }
        return false;
    }

}
