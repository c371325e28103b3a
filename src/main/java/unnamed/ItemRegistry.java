/*
 * Keeps one shared map of MqttConnection objects keyed by clientId. The first getInstance call
 * fills it from ConnectionStore.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;

public class ItemRegistry {
    public HashMap<String, MqttConnection> entries = null;
    public static ItemRegistry instance;
    public ConnectionStore loader = null;

    /**
     * Synchronized so that concurrent first calls build only one instance; later calls ignore
     * their context.
     */
    public synchronized static ItemRegistry getInstance(Context context) {
        if (instance == null) {
            instance = new ItemRegistry(context);
        }

        return instance;
    }

    public ItemRegistry(Context context) {
        entries = new HashMap<String, MqttConnection>();
        loader = new ConnectionStore(context);
    	try {
    		for (MqttConnection entry : loader.loadConnections(context)) {
        		// A repeated clientId replaces the earlier entry; if loading throws, the map keeps
        		// whatever was added before the failure.
        		entries.put(entry.clientId, entry);
    		}
    	} catch (ConnectionStoreException e) {
    		e.printStackTrace();
    	}
    }
}
