/*
 * On click, marks device help as seen the first time, then opens the help screen with a page
 * number chosen from the first letter of the first device's feed id.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.telraria.smarthome.R;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.ui.activity.HelpActivity;
import com.telraria.smarthome.ui.fragment.HomeFragment;

public class HelpClickListener implements View.OnClickListener{
    public final HomeFragment fragment;

    public HelpClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (!AppConfig.getAppConfig(fragment.mContext).getDeviceHelpState()) {
            AppConfig.getAppConfig(fragment.mContext).setDeviceHelpState(true);
            fragment.tv_device_help.setText(R.string.device_help6);
        }
        Intent helpIntent = new Intent(fragment.getContext(), HelpActivity.class);
        helpIntent.setPackage("com.telraria.smarthome");
        // Only the first device is read, so the list must not be empty; the test is
        // case-sensitive, e.g. J12 gives 7, M gives 8, H gives 9 and any other start, lowercase
        // included, gives 6.
        if (fragment.mDeviceListManager.getDeviceList().get(0).getFeedId().startsWith("J")) {
            helpIntent.putExtra("help", 7);
        } else if (fragment.mDeviceListManager.getDeviceList().get(0).getFeedId().startsWith("M")) {
            helpIntent.putExtra("help", 8);
        } else if (fragment.mDeviceListManager.getDeviceList().get(0).getFeedId().startsWith("H")) {
            helpIntent.putExtra("help", 9);
        } else {
            helpIntent.putExtra("help", 6);
        }
        fragment.startActivity(helpIntent);
    }
}
