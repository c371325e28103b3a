package unnamed;

/**
 * A task holding a resource (a socket, a stream) that CloseOnTimeoutListener closes when the
 * task's AppMonitor times out.
 */
public class MonitoredTask {

    /** A resource whose close() reports no checked exception. */
    public interface Resource {
        void close();
    }

    public final Resource closeable;

    public MonitoredTask(Resource closeable) {
        this.closeable = closeable;
    }
}
