/*
 * Network-detector event built on one shared static listener config, adding the app key to its
 * content.
 */
package unnamed;

import android.content.Context;

public class NetworkDetectorTask extends BaseEvent {

    public final static EventListener2 config = new EventListener2();

    static {
        config.appKey = "YOUR_APP_KEY";
    }

    public NetworkDetectorTask(Context context) {
        super(context, 0, config);
    }

    @Override
    public EventType getType() {
        return EventType.NETWORK_DETECTOR;
    }

    @Override
    public boolean addParams(JsonObject content) {
        // The key is read from Config at call time, not from the appKey set on the static config.
        JsonHelper.put(content, "actky", Config.getAppKey());
        return true;
    }
}
