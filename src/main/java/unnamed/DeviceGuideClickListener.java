package unnamed;

import com.telraria.smarthome.adapter.DeviceAdapter;
import com.telraria.smarthome.ui.view.GuideView;

/**
 * Closes the device-row guide and shows the next one, the settings-tab guide.
 */
public class DeviceGuideClickListener implements GuideView.OnClickCallback {

    public final DeviceAdapter adapter;

    public DeviceGuideClickListener(DeviceAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClickedGuideView() {
        adapter.guideViewDevice.hide();
        adapter.showSettingGuide();
    }
}
