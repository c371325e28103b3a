/*
 * Reports a failed device operation through its owner's fragment: the waiting dialog is dismissed
 * first, then a short operation failure toast appears.
 */
package unnamed;

import android.widget.Toast;

import com.telraria.smarthome.R;

public class OperationFailureRunnable implements Runnable {

    public final DeviceResultListener owner;

    public OperationFailureRunnable(DeviceResultListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.fragment.dismissWait4aWhileDialog1();
        Toast.makeText(owner.fragment.mContext, R.string.operation_failure, Toast.LENGTH_SHORT).show();
    }
}
