/*
 * Counts quick taps on a config-preparation view and opens TestConfigActivity on the fifth tap.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.telraria.smarthome.ui.activity.TestConfigActivity;
import com.telraria.smarthome.ui.fragment.ConfigPrepareFragment;

public class ConfigClickListener implements View.OnClickListener {
    public final ConfigPrepareFragment f;

    public ConfigClickListener(ConfigPrepareFragment configPrepareFragment) {
        this.f = configPrepareFragment;
    }

    @Override
    public void onClick(View view) {
        // Starting from 0, four taps raise clickNum to 4 and the fifth opens the activity; each
        // counted tap reposts initNum 500 ms later, so it runs only after a pause of that length.
        if (f.clickNum >= 4) {
            f.clickNum = 0;
            f.mHandler.removeCallbacks(f.initNum);
            Intent intent = new Intent(f.getContext(), TestConfigActivity.class);
            f.getContext().startActivity(intent);
        } else {
            f.clickNum++;
            f.mHandler.removeCallbacks(f.initNum);
            f.mHandler.postDelayed(f.initNum, 500);
        }

    }
}
