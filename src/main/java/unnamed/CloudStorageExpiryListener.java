/*
 * Handles the cloud-storage query result for a HomeFragment. When the service expires within seven
 * days, it appends the given suffix to a shared StringBuilder. It also records in AppConfig
 * whether storage for the first key is active (1) or expired (0). Expiry is compared with
 * System.currentTimeMillis, so both are epoch milliseconds.
 */
package unnamed;

import com.telraria.smarthome.accessApi.AccessResultListener;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.ui.fragment.HomeFragment;

public class CloudStorageExpiryListener extends AccessResultListener {

    public final HomeFragment fragment;
    public final StringBuilder builder;
    public final String suffix;
    public final String[] storageKeys;

    public CloudStorageExpiryListener(HomeFragment fragment, StringBuilder builder, String suffix, String[] storageKeys) {
        this.fragment = fragment;
        this.builder = builder;
        this.suffix = suffix;
        this.storageKeys = storageKeys;
    }

    @Override
    public void onResultOk(Object json) {
        super.onResultOk(json);
        JsonObject jobj = (JsonObject) json;
        // Missing expiry or cycle fields default to 0, which skips the warning and, since 0 is
        // never after now, marks the storage expired.
        long expiryTimestamp = jobj.optLong("expiry", 0L);
        int cyclePeroid = jobj.optInt("cycle", 0);
        long currentTimestamp = System.currentTimeMillis();
        if (expiryTimestamp != 0 && cyclePeroid != 0) {
            if (expiryTimestamp > currentTimestamp) {
                // Example: an expiry three days ahead leaves 259200000 ms, under the 604800000
                // limit of seven days, so the suffix is appended.
                long remainingMillisecond = expiryTimestamp - currentTimestamp;
                // cloud service expires within seven days
                if (remainingMillisecond <= 604800000) {
                    builder.append(suffix);
                }
            }

        }

        // An expiry equal to now counts as expired, and this state is set whatever the cycle value
        // is.
        if (expiryTimestamp <= currentTimestamp) {
            AppConfig.getAppConfig(fragment.mContext).setCloudStorageState(storageKeys[0], 0);
        } else {
            AppConfig.getAppConfig(fragment.mContext).setCloudStorageState(storageKeys[0], 1);
        }
    }
}
