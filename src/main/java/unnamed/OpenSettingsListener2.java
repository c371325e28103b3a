/*
 * Dialog button handler that opens a system settings screen and then finishes the splash activity,
 * whichever button was pressed.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.telraria.smarthome.ui.activity.SplashActivity;

public class OpenSettingsListener2 implements DialogInterface.OnClickListener {
    public final SplashActivity activity;

    public OpenSettingsListener2(SplashActivity splashActivity) {
        this.activity = splashActivity;
    }

    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.addFlags(268435456);
        // Below API 21 it opens the general settings screen; from 21 on it opens this app's own
        // details page, addressed by a package URI.
        if (Build.VERSION.SDK_INT < 21) {
            intent.setAction("android.settings.SETTINGS");
            activity.startActivity(intent);
        } else {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivity(intent);
        }
        activity.finish();
    }
}
