/*
 * Sends an IMAP APPEND to this command's folder through IMAPFolder's protocol-command mechanism.
 * The constructor captures the folder, the Flags in message, the date and the Literal in flags.
 * doCommand then hands them to IMAPProtocol.append under the folder's full name.
 */
package unnamed;

import com.sun.mail.iap.BadCommandException;
import com.sun.mail.iap.CommandFailedException;
import com.sun.mail.iap.ConnectionException;
import com.sun.mail.iap.Literal;
import com.sun.mail.iap.ProtocolException;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.protocol.IMAPProtocol;

import java.util.Date;

import javax.mail.Flags;

public class AppendCommand implements IMAPFolder.ProtocolCommand {
	public final IMAPFolder folder;
	public final Flags message;
	public final Date date;
	public final Literal flags;

	public AppendCommand(IMAPFolder folder, Flags message, Date date, Literal flags) {
		this.folder = folder;
		this.message = message;
		this.date = date;
		this.flags = flags;
	}

	@Override
	public Object doCommand(IMAPProtocol protocol) throws BadCommandException, CommandFailedException,
			ConnectionException, ProtocolException {
		protocol.append(this.folder.getFullName(), message, this.date, this.flags);
		// The append gives no result to return, so the caller gets null; protocol failures reach
		// it only as the declared exceptions.
		return null;
	}
}
