/*
 * Click listener that starts the SoftAP configuration on its fragment, whatever view was clicked.
 */
package unnamed;

import android.view.View;

import com.telraria.smarthome.ui.fragment.ConfigSoftAPFragment;

public class ReadyConfigClickListener implements View.OnClickListener
{
    public final ConfigSoftAPFragment fragment;
    
    @Override
    public void onClick(final View view) {
        this.fragment.readyConfig();
    }
    
    public ReadyConfigClickListener(final ConfigSoftAPFragment fragment) {
        this.fragment = fragment;
    }
}
