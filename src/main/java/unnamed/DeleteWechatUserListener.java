/*
 * Dialog click handler that deletes one WeChat user bound to the fragment's device, using the open
 * id of the list entry at the stored position.
 */
package unnamed;

import android.content.DialogInterface;

import com.telraria.smarthome.accessApi.APIWechat;
import com.telraria.smarthome.ui.fragment.DeviceFragment;
import com.telraria.smarthome.weixin.WechatUserInfo;

import java.util.List;

public class DeleteWechatUserListener implements DialogInterface.OnClickListener {
    public DeleteWechatUserListener(DeviceFragment deviceFragment,
                                       List wechatList, int mPosition) {
        this.fragment = deviceFragment;
        this.list = wechatList;
        this.position = mPosition;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Which dialog button was pressed is ignored. The entry at position is cast to
        // WechatUserInfo, so that slot must hold one. The result goes to an AccessResultHandler
        // built around this listener.
        APIWechat.deleteWechatUser(this.fragment.deviceId, ((WechatUserInfo) this.list.get(this.position)).getOpenId(), new AccessResultHandler(this));
    }

    public final DeviceFragment fragment;
    public final List list;
    public final int position;
}
