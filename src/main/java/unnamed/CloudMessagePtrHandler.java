/*
 * Drives pull-to-refresh for the cloud storage message list by reading and changing state on the
 * fragment it holds. A pull may start only when the message list is at its top, and a refresh
 * resets selection and then fetches the newest messages.
 */
package unnamed;

import android.view.View;

import com.telraria.smarthome.accessApi.APICloudStorage;
import com.telraria.smarthome.ui.fragment.CloudStorageMessageFragment;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class CloudMessagePtrHandler implements PtrHandler {

    public final CloudStorageMessageFragment fragment;

    public CloudMessagePtrHandler(CloudStorageMessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean checkCanDoRefresh(final PtrFrameLayout frame,
                                     final View content, final View header) {
        return ByteUtil.isListTop(fragment.msgListView);
    }

    @Override
    public void onRefreshBegin(final PtrFrameLayout frame) {
        // If the fragment is not in its initial state, every message is unselected and that state
        // restored before anything is fetched.
        if(!fragment.initState) {
            fragment.cloudMessageManager.setAllMessageUnselected();
            fragment.setStateInit();
        }
        if (fragment.oss != null) {
            APICloudStorage.getCloudStorageMessageList(fragment.clientId, fragment.latestMsgId, 10,
                    fragment.getCloudMsgResult);//每次下拉刷新时最多只取10条数据
        } else {
            // Without oss no request is sent, so the refresh is ended at once to close the header.
            fragment.mPtrFrameLayout.refreshComplete();
        }
    }
}
