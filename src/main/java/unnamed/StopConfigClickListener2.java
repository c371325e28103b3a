/*
 * Click handler that forwards every click, whatever view was clicked, to the fragment's stopConfig
 * method.
 */
package unnamed;

import android.view.View;

import com.telraria.smarthome.ui.fragment.ConfigSoftAPFragment;

public class StopConfigClickListener2 implements View.OnClickListener{
    public final ConfigSoftAPFragment fragment;

    public StopConfigClickListener2(ConfigSoftAPFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.stopConfig();
    }

}
