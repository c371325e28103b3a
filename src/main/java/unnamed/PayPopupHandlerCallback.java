package unnamed;

import android.os.Handler;
import android.os.Message;

import com.telraria.smarthome.ui.view.ChoiceItemTextView;
import com.telraria.smarthome.ui.view.PayPopupView;

/**
 * Results of the plan price request on the main thread. GET_FEE_SUCCESS puts the active-time and
 * storage-time choices (in value order) into their layouts with the first of each selected, which
 * reports the choice and shows its fee; GET_FEE_FAILED leaves the fee empty and the confirm button
 * disabled.
 */
public class PayPopupHandlerCallback implements Handler.Callback {
    public final PayPopupView view;

    public PayPopupHandlerCallback(PayPopupView view) {
        this.view = view;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == view.GET_FEE_SUCCESS) {
            view.activeTime.removeAllViews();
            for (ChoiceItemTextView item : view.activeTimeSet) {
                view.activeTime.addView(item);
            }
            view.storageTime.removeAllViews();
            for (ChoiceItemTextView item : view.storageTimeSet) {
                view.storageTime.addView(item);
            }
            view.activeTime.setFirstSelected();
            view.storageTime.setFirstSelected();
            view.inception.setEnabled(true);
            return true;
        } else if (msg.what == view.GET_FEE_FAILED) {
            view.tvTotalFee.clearText();
            view.inception.setEnabled(false);
            return true;
        }
        return false;
    }
}
