package unnamed;

import com.sun.mail.iap.BadCommandException;
import com.sun.mail.iap.CommandFailedException;
import com.sun.mail.iap.ConnectionException;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IdleManager;
import com.sun.mail.imap.protocol.IMAPProtocol;

/**
 * A command used to start an IDLE command.
 * 
 *
 */
public class IdleStartCommand implements IMAPFolder.ProtocolCommand {
	public final IMAPFolder folder; // related folder
	public final IdleManager idleManager; // related idle manager

	public IdleStartCommand(IMAPFolder folder, IdleManager idleManager) {
		this.folder = folder;
		this.idleManager = idleManager;
	}

	@Override
	public Object doCommand(IMAPProtocol p) throws BadCommandException, CommandFailedException,
			ConnectionException {
		// has this folder already been added to the idleManager?
		if (folder.idleState == 1 && idleManager != null && idleManager == folder.idleManager)
			return Boolean.TRUE; // done
		if (folder.idleState == 0) {
			p.idleStart();
			folder.logger.finest("startIdle: set to IDLE");
			folder.idleState = 1;
			folder.idleManager = idleManager;
			return Boolean.TRUE; // ok, continue with idle
		} else {
			// some other thread must be in IDLE, wait for it to be done
			try {
				folder.messageCacheLock.wait();
			} catch (InterruptedException ex) {
				// restore the interrupted state
				Thread.currentThread().interrupt();
			}
			return Boolean.FALSE; // skip idle
		}
	}
}
