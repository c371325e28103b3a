/*
 * Dialog click handler that dismisses the dialog and then exits the app through AppManager with
 * the stored context, whichever button was pressed.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import com.telraria.smarthome.app.AppManager;

public final class ExitDialogListener implements DialogInterface.OnClickListener {
	public final Context context;

	public ExitDialogListener(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.dismiss();
		AppManager.getAppManager().AppExit(context);
	}
}
