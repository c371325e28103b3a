package unnamed;

import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.telraria.smarthome.accessApi.APIMasterClient;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.app.Utils;
import com.telraria.smarthome.common.Log;

import java.io.File;

/**
 * Start-up work run on AppContext's pool: configuration, the app's folders and picture path, the
 * MAC address and, once, the neutral-version check.
 */
public class AppInitTask implements Runnable {

    public static final String TAG = "AppInitTask";

    public final AppContext app;

    public AppInitTask(AppContext app) {
        this.app = app;
    }

    @Override
    public void run() {
        AppConfig config = AppConfig.getAppConfig(app);

        for (String path : new String[]{AppConfig.DEFAULT_APP_ROOT_PATH, AppConfig.DEFAULT_SAVE_IMAGE_PATH,
                AppConfig.DEFAULT_CRASH_LOG_PATH}) {
            File dir = new File(path);
            if (!dir.exists() && !dir.mkdirs()) {
                Log.d(TAG, "can not create " + path);
            }
        }
        app.setSaveImagePath(config.getPicPath());

        AppContext.MAC = Utils.getMAC();

        // NAT data (AppContext.NATType and the addresses) stays empty until GetNATTypeRunnable runs:
        // after a network change (AppBroadcastThread) or when a device call needs it (MqttMsgArrived).

        // The client id is built from the phone state, so the check waits for that permission.
        if (!AppConfig.getAppNeutralVersionCheck()
                && ContextCompat.checkSelfPermission(app, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            APIMasterClient.checkAppNeutralVersionState(AppConfig.getClientId());
        }
        Log.i(TAG, "app initialised");
    }
}
