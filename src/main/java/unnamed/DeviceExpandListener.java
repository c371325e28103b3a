/*
 * Reacts to an ExpandableButton that is about to expand inside a DeviceFragment. For the
 * share-to-WeChat button it shows a wait dialog and starts a WeChatShareThread with this listener.
 * Other buttons and collapsing do nothing.
 */
package unnamed;

import android.view.View;

import com.telraria.smarthome.R;
import com.telraria.smarthome.ui.fragment.DeviceFragment;
import com.telraria.smarthome.ui.view.ExpandableButton;

public class DeviceExpandListener implements ExpandableButton.OnExpandListener {

    public final DeviceFragment fragment;

    public DeviceExpandListener(DeviceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPreExpand(View view) {
        switch (view.getId()) {
            default:
                break;
            case R.id.ll_share_wx:
                this.fragment.showWait4aWhileDialog1();
                new WeChatShareThread(this).start();
                break;

        }
    }

    @Override
    public void onPreUnexpand(View view) {
    }
}
