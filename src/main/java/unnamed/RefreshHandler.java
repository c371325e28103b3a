/*
 * Allows a pull only when BitStreamHelper.canRefresh accepts the fragment's message list view.
 * Each pull then puts the screen back into its normal state and starts one LoadMessagesTask.
 */
package unnamed;

import android.view.View;

import com.telraria.smarthome.R;
import com.telraria.smarthome.ui.fragment.MessageFragment;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * Pull-to-refresh of one device's messages (MessageFragment): leaves selection mode, shows the
 * device name as subtitle again and loads more messages. The twin of MessageListRefreshHandler.
 */
public class RefreshHandler implements PtrHandler {
    public final MessageFragment fragment;

    public RefreshHandler(MessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return BitStreamHelper.canRefresh(fragment.mHMessageListView);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // A false mInitState means selection mode is on. The menu items and subtitle are restored
        // here, and mInitState becomes true afterwards in either case.
        if (!fragment.mInitState) {
            fragment.mHMessageManager.setAllMessageUnselected();
            fragment.menu_checkall.setVisible(false);
            fragment.menu_delete.setVisible(false);
            fragment.menu_download.setVisible(false);
            fragment.action_details.setVisible(true);
            fragment.bar.setSubtitle(StringHelper.newBuilder("[")
                    .append(fragment.device.getDeviceName()).append("]").toString());
        }
        fragment.mInitState = true;
        // LoadMessagesTask is an inner class, so it is created on the fragment instance; false is
        // its single argument.
        fragment.new LoadMessagesTask().execute(false);
    }
}
