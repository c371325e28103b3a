/*
 * Relays every click to the wrapped listener, but always hands it the switch view's root view
 * rather than the view that was actually clicked.
 */
package unnamed;

import android.view.View;

import com.telraria.smarthome.ui.view.TitleAndSwitchView;

public class DelegatingClickListener implements View.OnClickListener {
    public final TitleAndSwitchView switch_;
    public final View.OnClickListener listener;

    public DelegatingClickListener(TitleAndSwitchView switch_, View.OnClickListener listener) {
        this.switch_ = switch_;
        this.listener = listener;
    }

    public void onClick(View view) {
        listener.onClick(switch_.rootView);
    }
}
