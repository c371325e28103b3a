/*
 * Forwards every click to the wrapped listener, but always passes the TitleAndSwitchView's
 * rootView in place of the view that was clicked.
 */
package unnamed;

import android.view.View;

import com.telraria.smarthome.ui.view.TitleAndSwitchView;

public class RootClickForwarder implements View.OnClickListener {
    public final TitleAndSwitchView titleView;
    public final View.OnClickListener listener;

    public RootClickForwarder(TitleAndSwitchView titleView, View.OnClickListener listener) {
        this.titleView = titleView;
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        listener.onClick(titleView.rootView);
    }
}
