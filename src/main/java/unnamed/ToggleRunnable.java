/*
 * Sets the status of entry id on the given ServiceManager to true and then straight back to false,
 * in that order, on whatever thread runs it.
 */
package unnamed;

public class ToggleRunnable implements Runnable {
    public final ServiceManager instance;
    public final int id;

    public ToggleRunnable(ServiceManager manager, int id) {
        this.instance = manager;
        this.id = id;
    }

    @Override
    public void run() {
        ServiceManager.setStatus(instance, id, true);
        ServiceManager.setStatus(instance, id, false);
    }
}
