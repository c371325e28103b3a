/*
 * Forwards a dialog item click to the fragment, passing the stored user list and the clicked index
 * so the fragment can open its delete dialog for that entry.
 */
package unnamed;

import android.content.DialogInterface;

import com.telraria.smarthome.ui.fragment.DeviceFragment;

import java.util.List;

/**
 * Implement listener for when click delete wechat user
 */
public class DeleteWechatUserClickListener implements DialogInterface.OnClickListener {

    public final List wechatUsers;
    public final DeviceFragment fragment;

    public DeleteWechatUserClickListener(DeviceFragment fragment, List list) {
        this.fragment = fragment;
        wechatUsers = list;
    }

    @Override
    public void onClick(DialogInterface arg0, int index) {
        // The index is the position chosen in the dialog's list.
        fragment.showDeleteWechatUserDialog(wechatUsers, index);
    }
}
