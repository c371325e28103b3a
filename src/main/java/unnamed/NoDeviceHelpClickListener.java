/*
 * When the help link is clicked, it starts HelpActivity from the Home fragment. It uses an
 * explicit intent limited to this package and carries the help page number as an extra.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.telraria.smarthome.ui.activity.HelpActivity;
import com.telraria.smarthome.ui.fragment.HomeFragment;

/**
 * The help link under the empty Home list: opens the quick-start help (HelpActivity, help 5).
 */
public class NoDeviceHelpClickListener implements View.OnClickListener {

    public final HomeFragment fragment;

    public NoDeviceHelpClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent helpIntent = new Intent(fragment.getContext(), HelpActivity.class);
        // The class is already named, and setPackage also restricts the target to this package.
        helpIntent.setPackage("com.telraria.smarthome");
        helpIntent.putExtra("help", 5);
        fragment.startActivity(helpIntent);
    }
}
