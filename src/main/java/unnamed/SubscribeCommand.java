/*
 * An IMAP protocol command that subscribes to or unsubscribes from a folder by its full name,
 * depending on the subscribe flag. It runs with the IMAPProtocol it is handed and always returns
 * null.
 */
package unnamed;

import com.sun.mail.iap.BadCommandException;
import com.sun.mail.iap.CommandFailedException;
import com.sun.mail.iap.ConnectionException;
import com.sun.mail.iap.ProtocolException;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.protocol.IMAPProtocol;

public class SubscribeCommand implements IMAPFolder.ProtocolCommand {
    public final IMAPFolder folder;
    public final boolean subscribe;

    public SubscribeCommand(IMAPFolder folder, boolean subscribe) {
        this.folder = folder;
        this.subscribe = subscribe;
    }

    @Override
    public Object doCommand(IMAPProtocol protocol)
            throws BadCommandException, CommandFailedException,
            ConnectionException, ProtocolException {
        if (this.subscribe)
            protocol.subscribe(this.folder.getFullName());
        else
            protocol.unsubscribe(this.folder.getFullName());
        return null;
    }
}
