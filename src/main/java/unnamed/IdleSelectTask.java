/*
 * Runs the IdleManager's select loop on the calling thread, with running true for as long as
 * select is active.
 */
package unnamed;

import com.sun.mail.imap.IdleManager;

public class IdleSelectTask implements Runnable {
    public final IdleManager idleManager;

    public IdleSelectTask(IdleManager idleManager) {
        this.idleManager = idleManager;
    }

    @Override
    public void run() {
        idleManager.logger.fine("IdleManager select starting");
        try {
            idleManager.running = true;
            idleManager.select();
        } finally {
            idleManager.running = false;
            idleManager.logger.fine("IdleManager select terminating");
        }
    }
}
