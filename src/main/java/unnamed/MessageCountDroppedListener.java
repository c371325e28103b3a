package unnamed;

import com.telraria.smarthome.ui.activity.MainActivity;
import com.telraria.smarthome.ui.view.BadgeView;

/**
 * Dragging the Messages tab's unread badge away marks every message read and redraws the count.
 */
public class MessageCountDroppedListener implements BadgeView.OnDroppedListener {

    public final MainActivity activity;

    public MessageCountDroppedListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDropped() {
        activity.mHMessageListManager.setAllMessageReaded();
        activity.updateMessageCount();
    }
}
