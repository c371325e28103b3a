/*
 * Wraps the IMAP LISTRIGHTS request as an IMAPFolder.ProtocolCommand so the folder can run it on
 * its protocol connection. doCommand passes the folder's full name and the stored user and returns
 * whatever listRights yields, letting protocol exceptions propagate.
 */
package unnamed;

import com.sun.mail.iap.BadCommandException;
import com.sun.mail.iap.CommandFailedException;
import com.sun.mail.iap.ConnectionException;
import com.sun.mail.iap.ProtocolException;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.protocol.IMAPProtocol;

public class ListRightsCommand implements IMAPFolder.ProtocolCommand {

    public final IMAPFolder folder;
    public final String user;

    public ListRightsCommand(IMAPFolder folder, String user) {
        this.folder = folder;
        this.user = user;
    }

    @Override
    public Object doCommand(IMAPProtocol p) throws BadCommandException, CommandFailedException, ConnectionException, ProtocolException {
        return p.listRights(folder.getFullName(), user);
    }
}
