/*
 * Runnable that calls execute() on its stored HostReceiver's host each time it runs.
 */
package unnamed;

public class TaskRunner implements Runnable {
    public final HostReceiver worker;

    public TaskRunner(HostReceiver worker) {
        this.worker = worker;
    }

    @Override
    public void run() {
        this.worker.host.execute();
    }
}
