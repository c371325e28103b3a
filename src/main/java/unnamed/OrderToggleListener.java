/*
 * Click handler that flips the on/off flag of one order entry and broadcasts the change.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.telraria.smarthome.adapter.OutletOrderAdapter;
import com.telraria.smarthome.app.AppConfig;

public class OrderToggleListener implements View.OnClickListener {

    //当前监听类所持有的外部类实例
    public final OutletOrderAdapter adapter;

    public final byte[] state;
    public final int position;
    public OrderToggleListener(OutletOrderAdapter adapter, byte[] state, int position) {
        this.adapter = adapter;
        this.state = state;
        this.position = position;
    }

    @Override
    public void onClick(View v) {

        // The current value is read from state, but the new 0 or 1 is written into index 1 of
        // AppConfig.orderList at position.
        if (state[1] == 0) {
            AppConfig.orderList.get(position)[1] = 1;
        } else {
            AppConfig.orderList.get(position)[1] = 0;
        }

        Intent intent = new Intent();
        intent.putExtra("position", position);
        intent.setAction("ORDER_MODIFY");
        // Receivers of ORDER_MODIFY get the position extra to find the changed entry.
        adapter.mContext.sendBroadcast(intent);
    }
}
