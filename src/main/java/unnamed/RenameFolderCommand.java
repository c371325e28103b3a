/*
 * IMAP protocol command that renames a folder on the server, run by IMAPFolder with the live
 * protocol connection. It sends a rename from the source folder's full name to the target folder's
 * full name. It returns true once that call returns, and failures surface as the declared protocol
 * exceptions.
 */
package unnamed;

import javax.mail.Folder;
import com.sun.mail.iap.BadCommandException;
import com.sun.mail.iap.CommandFailedException;
import com.sun.mail.iap.ConnectionException;
import com.sun.mail.iap.ProtocolException;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.protocol.IMAPProtocol;

        public class RenameFolderCommand implements IMAPFolder.ProtocolCommand {

            public final IMAPFolder folder;
            /**
             * The target is a Folder rather than a string; only its full name is used.
             */
            public final Folder newFolderName;
      
            public RenameFolderCommand(IMAPFolder folder, Folder newFolderName){
                this.folder = folder;
                this.newFolderName = newFolderName;
            }
      
            @Override
            public Object doCommand(IMAPProtocol p) throws BadCommandException, CommandFailedException,
                    ConnectionException, ProtocolException {
                p.rename(folder.getFullName(), newFolderName.getFullName());
                return true;
            }
      
        }
