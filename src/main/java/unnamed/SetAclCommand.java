/*
 * JavaMail protocol command that sets an access-control entry on an IMAP folder. When an
 * IMAPFolder runs it through doCommand, it calls setACL with the folder's full name, the rights
 * modifier character and the ACL. It returns null because no result value is needed.
 */
package unnamed;

import com.sun.mail.iap.BadCommandException;
import com.sun.mail.iap.CommandFailedException;
import com.sun.mail.iap.ConnectionException;
import com.sun.mail.iap.ProtocolException;
import com.sun.mail.imap.ACL;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.protocol.IMAPProtocol;

public class SetAclCommand implements IMAPFolder.ProtocolCommand {
    public SetAclCommand(IMAPFolder folder, char rights, ACL acl) {
        this.folder = folder;
        this.rights = rights;
        this.acl = acl;
    }

    @Override
    public Object doCommand(IMAPProtocol p) throws BadCommandException, CommandFailedException,
            ConnectionException, ProtocolException {
        p.setACL(folder.getFullName(), rights, acl);
        return null;
    }

    public final IMAPFolder folder;
    public final char rights;
    public final ACL acl;
}
