/*
 * Opens the help screen from the configuration result screen. The int extra "help" tells
 * HelpActivity which page to show.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.telraria.smarthome.ui.activity.HelpActivity;
import com.telraria.smarthome.ui.fragment.ConfigSuccessFragment;

/**
 * The config_hint link of a failed configuration: opens the configuration FAQ (help page 10).
 */
public class HelpClickListener2 implements View.OnClickListener {
    public final ConfigSuccessFragment fragment;

    public HelpClickListener2(ConfigSuccessFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent helpIntent = new Intent(fragment.mContext, HelpActivity.class);
        helpIntent.putExtra("help", 10);
        // Starting through the fragment needs the fragment to be attached to an activity.
        fragment.startActivity(helpIntent);
    }
}
