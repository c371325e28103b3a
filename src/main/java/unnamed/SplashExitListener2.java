/*
 * Dialog button listener that finishes the splash activity, whichever button was pressed.
 */
package unnamed;

import android.content.DialogInterface;

import com.telraria.smarthome.ui.activity.SplashActivity;

public class SplashExitListener2 implements DialogInterface.OnClickListener {
    public final SplashActivity activity;

    public SplashExitListener2(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
