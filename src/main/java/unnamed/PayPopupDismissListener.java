package unnamed;

import android.widget.PopupWindow;

import com.telraria.smarthome.ui.view.PayPopupView;

/** When the plan popup closes, the screen behind it is no longer dimmed. */
public class PayPopupDismissListener implements PopupWindow.OnDismissListener {
    public final PayPopupView view;

    public PayPopupDismissListener(PayPopupView view) {
        this.view = view;
    }

    @Override
    public void onDismiss() {
        view.setBackgroundAlpha(1f);
    }
}
