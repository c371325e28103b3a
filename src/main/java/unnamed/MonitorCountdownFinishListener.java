/*
 * Handles the end of the monitoring countdown. It marks the fragment's device as not monitoring in
 * AppConfig, shows the start-monitoring-failed toast and makes the start monitor control visible
 * again.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.view.View;

import com.telraria.smarthome.R;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.ui.fragment.DeviceFragment;
import com.telraria.smarthome.ui.view.CountingDownView;

public class MonitorCountdownFinishListener implements CountingDownView.OnCountingDownFinishListener{

    public final DeviceFragment fragment;

    public MonitorCountdownFinishListener(DeviceFragment fragment) {
        this.fragment = fragment;
    }

    @SuppressLint("ResourceType")
    @Override
    public void onCountingDownFinish() {
        AppConfig.getAppConfig(fragment.mContext).setMonitoring(
                fragment.deviceId,false);
        AppContext.showToast(R.string.start_monitoring_failed);
        fragment.startMonitor.setVisibility(View.VISIBLE);
    }
}
