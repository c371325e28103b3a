/*
 * Dialog button handler that opens AddDeviceActivity from the viewfinder view's context, whichever
 * button was pressed, since which is ignored.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.telraria.smarthome.ui.activity.AddDeviceActivity;
import com.telraria.smarthome.zxing.view.ViewfinderView;

public class ScanAddDeviceClickListener implements DialogInterface.OnClickListener {
    public final ViewfinderView view;

    public ScanAddDeviceClickListener(ViewfinderView view) {
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(view.getContext(), AddDeviceActivity.class);
        // The activity is started from the view's context, not the dialog's.
        view.getContext().startActivity(intent);
    }
}
