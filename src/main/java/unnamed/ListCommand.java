/*
 * IMAP protocol command, run by IMAPFolder through doCommand, that issues a LIST for the wrapped
 * folder's full name.
 */
package unnamed;

import com.sun.mail.iap.BadCommandException;
import com.sun.mail.iap.CommandFailedException;
import com.sun.mail.iap.ConnectionException;
import com.sun.mail.iap.ProtocolException;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.protocol.IMAPProtocol;

public class ListCommand implements IMAPFolder.ProtocolCommand {
	public final IMAPFolder folder;

	public ListCommand(IMAPFolder f) {
		this.folder = f;
	}

	@Override
	public Object doCommand(IMAPProtocol p) throws BadCommandException, CommandFailedException,
			ConnectionException, ProtocolException {
		// On IMAP4rev1 servers the full name is sent as the reference with an empty pattern;
		// otherwise the reference is empty and the full name is the pattern.
		if (p.isREV1()) {
			return p.list(this.folder.getFullName(), "");
		}
		return p.list("", this.folder.getFullName());
	}
}
