/*
 * Wraps an IMAP LIST request as a folder protocol command: doCommand sends LIST with an empty
 * reference name and the stored pattern, and returns whatever protocol.list returns.
 */
package unnamed;

import com.sun.mail.iap.BadCommandException;
import com.sun.mail.iap.CommandFailedException;
import com.sun.mail.iap.ConnectionException;
import com.sun.mail.iap.ProtocolException;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.protocol.IMAPProtocol;

public class ListFolderCommand implements IMAPFolder.ProtocolCommand {
  public final String pattern; // some pattern match

  public ListFolderCommand(final IMAPFolder self, final String pattern) {
    super();
    this.pattern = pattern;
  }

  @Override
  public Object doCommand(final IMAPProtocol protocol) throws BadCommandException, CommandFailedException, ConnectionException, ProtocolException {
    return protocol.list("", this.pattern);
  }
}
