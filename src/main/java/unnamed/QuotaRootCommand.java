/*
 * IMAP command that asks for the quota roots of its folder by full name. IMAPFolder runs it with
 * its protocol object and returns what doCommand returns.
 */
package unnamed;

import com.sun.mail.iap.BadCommandException;
import com.sun.mail.iap.CommandFailedException;
import com.sun.mail.iap.ConnectionException;
import com.sun.mail.iap.ParsingException;
import com.sun.mail.iap.ProtocolException;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.protocol.IMAPProtocol;

public class QuotaRootCommand implements IMAPFolder.ProtocolCommand
{
   public final IMAPFolder folder;
   
   public QuotaRootCommand(final IMAPFolder folder) {
      this.folder = folder;
   }
   
   @Override
   public Object doCommand(final IMAPProtocol imapProtocol) throws BadCommandException, CommandFailedException,
         ConnectionException, ParsingException, ProtocolException {
      return imapProtocol.getQuotaRoot(this.folder.getFullName());
   }
}
