/*
 * Matches mail messages by flags: with include set, a message must carry every given flag;
 * otherwise it must carry none of them. Equality and hashing use both the flags and include.
 */
package unnamed;

import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.search.SearchTerm;

public final class FlagSearchTerm extends SearchTerm {
    public static final long serialVersionUID = -142991500302030647L;
    

    public boolean include;
    public Flags flags;


    public FlagSearchTerm(Flags flags, boolean set) {
        this.flags = flags;
        include = set;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof FlagSearchTerm)) {
            return false;
        }
        FlagSearchTerm flagSearchTerm = (FlagSearchTerm) obj;
        if (flagSearchTerm.include != include) {
            return false;
        }
        return flagSearchTerm.flags.equals(flags);
    }

    public int hashCode() {
        int i = flags.hashCode();
        if (include) {
            return i;
        } else {
            // Complementing the hash for the exclude form usually separates the same flags with
            // opposite include.
            return ~i;
        }
    }

    public boolean match(Message message) {
        try {
            Flags f = message.getFlags();
            if (include) {
                if (f.contains(flags)) return true;
                else return false;
            } else {
                // For flags {SEEN} with include false, a message flagged SEEN and FLAGGED fails at
                // the first system flag; user flags are checked the same way.
                Flags.Flag[] sf = flags.getSystemFlags();
                for (int i = 0; i < sf.length; i++) {
                    if (f.contains(sf[i])) return false;
                }
                String[] uf = flags.getUserFlags();
                for (int i = 0; i < uf.length; i++) {
                    if (f.contains(uf[i])) return false;
                }
                return true;
            }
        } catch (MessagingException messagingexception) {
        } catch (RuntimeException ex) {
            return false;
        }
        return false;
    }
}
