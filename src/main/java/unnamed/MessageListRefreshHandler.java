/*
 * Pull-to-refresh handler for the all-messages list. It lets a refresh start depending on the
 * list's scroll state, leaves selection mode if it is active, and starts a background message
 * load.
 */
package unnamed;

import android.view.View;

import com.telraria.smarthome.R;
import com.telraria.smarthome.ui.fragment.AllMessageFragment;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class MessageListRefreshHandler implements PtrHandler{
    public final AllMessageFragment fragment;

    public MessageListRefreshHandler(AllMessageFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // A refresh may start only when ByteUtil.canScrollUp returns true for the message list
        // view.
        return ByteUtil.canScrollUp(fragment.mHMessageListView);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        StringBuilder sb;
        // Outside the initial state, it clears the selection, hides the select-all, delete and
        // download menus, shows details, and sets the subtitle to the all-devices string in square
        // brackets.
        if(!fragment.mInitState){
            // 取消选择
            fragment.mHMessageManager.setAllMessageUnselected();
            // 隐藏删除、全选、下载三个菜单，显示详情菜单
            fragment.menu_checkall.setVisible(false);
            fragment.menu_delete.setVisible(false);
            fragment.menu_download.setVisible(false);
            fragment.action_details.setVisible(true);

            sb = StringHelper.builder("[");
            sb.append(fragment.getContext().getString(R.string.all_devices));
            sb.append("]");
            fragment.bar.setSubtitle(sb.toString());
        }
        // Marks the fragment as back in its initial state, so the next refresh skips this reset.
        fragment.mInitState = true;

        // Starts a new LoadMessagesTask, an inner class of the fragment, with the argument false.
        fragment.new LoadMessagesTask().execute(false);
    }
}
