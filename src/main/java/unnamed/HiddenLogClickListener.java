/*
 * Counts fast clicks with the fragment's lastClickTime and clickNum fields, and opens LogActivity
 * once four clicks in a row arrive less than a second apart.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.telraria.smarthome.ui.activity.LogActivity;
import com.telraria.smarthome.ui.fragment.SettingsFragment;

public class HiddenLogClickListener implements View.OnClickListener {
    public final SettingsFragment fragment;

    public HiddenLogClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        //连续点击四次，打开本地日志的界面.
        if (fragment.lastClickTime == 0) {
            fragment.lastClickTime = System.currentTimeMillis();
            fragment.clickNum++;
        } else {
            if (System.currentTimeMillis() - fragment.lastClickTime < 1000) {
                fragment.lastClickTime = System.currentTimeMillis();
                fragment.clickNum++;
            } else {
                // A slow click sets the count to 1 and clears the time, so the next click always
                // counts as 2. For example, clicks at 0, 500, 2000 and 9000 ms give counts of 1,
                // 2, 1 and 2.
                fragment.lastClickTime = 0;
                fragment.clickNum = 1;
            }
        }
        if (fragment.clickNum >= 4) {
            // Both fields are reset so that the next click starts a new run.
            fragment.lastClickTime = 0;
            fragment.clickNum = 0;
            Intent intent = new Intent(fragment.mContext,
                    LogActivity.class);
            fragment.startActivity(intent);
        }
    }
}
