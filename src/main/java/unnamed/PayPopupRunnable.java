package unnamed;

import android.widget.Toast;

import com.telraria.smarthome.R;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.ui.view.PayPopupView;

/**
 * Runnable that first dismisses the owner fragment's wait dialog. For code 4 it opens a
 * PayPopupView for the fragment's device and the app's client id; any other code shows an
 * operation-failure toast.
 */
public class PayPopupRunnable implements Runnable {
	public final DeviceResultListener2 owner;
	public final int code;

	public PayPopupRunnable(DeviceResultListener2 owner, int code) {
		this.owner = owner;
		this.code = code;
	}

	@Override
	public void run() {
		owner.fragment.dismissWait4aWhileDialog1();

		if (code == 4)
			new PayPopupView(owner.fragment.mContext, owner.fragment.parentView,
					owner.fragment.deviceId, AppConfig.getClientId(), true);
		else
			Toast.makeText(owner.fragment.mContext,
					R.string.operation_failure, Toast.LENGTH_SHORT)
					.show();
	}
}
