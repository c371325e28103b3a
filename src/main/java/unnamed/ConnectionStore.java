/*
 * Gives a snapshot of the MQTT connections registered with ConnectionManager.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the MQTT connections known to the app; ConnectionManager holds them.
 */
public class ConnectionStore {
    public final Context context;

    public ConnectionStore(Context context) {
        this.context = context;
    }

    /**
     * Uses the argument, not the stored context, and a null one throws. The returned copy can be
     * changed without touching the registry.
     */
    public List<MqttConnection> loadConnections(Context context) throws ConnectionStoreException {
        if (context == null) {
            throw new ConnectionStoreException("no context to load connections with");
        }
        return new ArrayList<MqttConnection>(ConnectionManager.getInstance(context).getConnections());
    }
}
