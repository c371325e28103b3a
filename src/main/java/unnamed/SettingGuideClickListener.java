package unnamed;

import com.telraria.smarthome.adapter.DeviceAdapter;
import com.telraria.smarthome.ui.view.GuideView;

/**
 * Closes the settings-tab guide, the last of the first-run guides.
 */
public class SettingGuideClickListener implements GuideView.OnClickCallback {

    public final DeviceAdapter adapter;

    public SettingGuideClickListener(DeviceAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClickedGuideView() {
        adapter.guideViewSetting.hide();
    }
}
