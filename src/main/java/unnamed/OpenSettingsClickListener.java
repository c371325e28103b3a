package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.telraria.smarthome.zxing.view.ViewfinderView;

/**
 * Sends the user to a system settings screen from a dialog button and then closes the activity
 * passed in as context.
 */
public class OpenSettingsClickListener implements DialogInterface.OnClickListener {
    public final Context context;
    public final ViewfinderView view;

    public OpenSettingsClickListener(ViewfinderView viewfinderView, Context context) {
        this.view = viewfinderView;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent_settingaccesslity = new Intent();
        intent_settingaccesslity.addFlags(268435456);
        // From API 21 on, the intent opens this app's own details page, built from the package
        // name of the view's context. On older versions it opens the general settings screen.
        if (Build.VERSION.SDK_INT >= 21) {
            intent_settingaccesslity.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri packageURI = Uri.fromParts("package", this.view.getContext().getPackageName(), null);
            intent_settingaccesslity.setData(packageURI);
            this.view.getContext().startActivity(intent_settingaccesslity);
        } else {
            intent_settingaccesslity.setAction("android.settings.SETTINGS");
            this.view.getContext().startActivity(intent_settingaccesslity);
        }
        ((Activity) this.context).finish();
    }
}
