/*
 * A long-click listener that ignores its adapter and returns false, so the long click is never
 * consumed.
 */
package unnamed;

import android.view.View;

import com.telraria.smarthome.adapter.ConnectionAdapter;

public class ConnectionLongClickListener implements View.OnLongClickListener {
    public ConnectionLongClickListener(ConnectionAdapter connectionAdapter) {}

    @Override
    public boolean onLongClick(View view) {
        return false;
    }
}
