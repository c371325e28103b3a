/*
 * Runs the IMAP ID command on the protocol with the stored parameter map and returns its reply;
 * the folder argument is not kept.
 */
package unnamed;

import com.sun.mail.iap.ProtocolException;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.protocol.IMAPProtocol;

import java.util.Map;

public class IdCommand implements IMAPFolder.ProtocolCommand {
    public final Map idParams;

    public IdCommand(IMAPFolder folder, Map idParams) {
        this.idParams = idParams;
    }

    @Override
    public Object doCommand(IMAPProtocol p) throws ProtocolException {
        return p.id(idParams);
    }
}
