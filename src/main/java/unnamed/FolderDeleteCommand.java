/*
 * A JavaMail IMAP protocol command that sends DELETE for the given folder's full name and returns
 * Boolean.TRUE when that call returns without throwing; protocol exceptions propagate to the
 * caller of doCommand.
 */
package unnamed;

import com.sun.mail.iap.BadCommandException;
import com.sun.mail.iap.CommandFailedException;
import com.sun.mail.iap.ConnectionException;
import com.sun.mail.iap.ProtocolException;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.protocol.IMAPProtocol;

public class FolderDeleteCommand implements IMAPFolder.ProtocolCommand {

    public final IMAPFolder folder;

    public FolderDeleteCommand(IMAPFolder folder) {
        this.folder = folder;
    }

    @Override
    public Object doCommand(IMAPProtocol protocol) throws BadCommandException, CommandFailedException, ConnectionException, ProtocolException {
        protocol.delete(folder.getFullName());
        return Boolean.TRUE;
    }
    
}
