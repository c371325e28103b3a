/*
 * Handles a device's unread badge being dropped: it logs the device's feed id, tells the adapter's
 * message list manager to mark all of that device's messages read, and then redraws the given
 * badge text and view with a count of zero.
 */
package unnamed;

import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.telraria.smarthome.adapter.DeviceAdapter;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.db.bean.Deviceinfo;
import com.telraria.smarthome.ui.view.BadgeView;

public class BadgeDroppedListener implements BadgeView.OnDroppedListener {

    public final DeviceAdapter adapter;
    public final Deviceinfo deviceInfo;
    public final FontAwesomeText badgeText;
    public final BadgeView badgeView;

    public BadgeDroppedListener(DeviceAdapter adapter, Deviceinfo deviceInfo, FontAwesomeText badgeText, BadgeView badgeView) {
        this.adapter = adapter;
        this.deviceInfo = deviceInfo;
        this.badgeText = badgeText;
        this.badgeView = badgeView;
    }

    @Override
    public void onDropped() {
        Log.d("DeviceAdapter", "dropped message of device " + deviceInfo.getFeedId());
        // Messages are marked read before the redraw, so the stored state already matches the zero
        // shown.
        adapter.mMessageListManager.setAllMessageReaded(deviceInfo);
        adapter.updateUnreadMessageCountUI(badgeText, badgeView, deviceInfo, 0L);
    }
}
