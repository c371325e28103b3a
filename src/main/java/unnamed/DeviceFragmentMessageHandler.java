/*
 * Turns the results of background work into updates on a DeviceFragment. These cover a WeChat QR
 * code image, a shared-clients dialog, a WeChat shared-user list, the outcome of removing a WeChat
 * user, and a motion-detection time setting. Each case reads its result from a different place:
 * fragment fields, the data Bundle, obj or arg1. Every path returns false, so a Handler using this
 * callback still passes each message on to its own handleMessage.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.telraria.smarthome.R;
import com.telraria.smarthome.ui.fragment.DeviceFragment;

import java.util.ArrayList;

public class DeviceFragmentMessageHandler implements Handler.Callback {

    public final DeviceFragment fragment;

    public DeviceFragmentMessageHandler(DeviceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // WEIXIN_QRCODE means the QR code fetch finished. A null bitmap shows a failure toast
            // instead of the image.
            case DeviceFragment.WEIXIN_QRCODE: {
                // The wait dialog is dismissed first, so it closes whether or not the fetch
                // succeeded.
                fragment.dismissWait4aWhileDialog1();
                if (fragment.qrcodeBitmap_wx != null) {
                    fragment.mDeviceQrCodeView_wx.setImageBitmap(fragment.qrcodeBitmap_wx);

                } else {
                    Toast toast = Toast.makeText(fragment.mContext, R.string.weixin_qr_code_get_failed, Toast.LENGTH_LONG);
                    toast.show();
                }
                return false;
            }
            // Codes 1 to 3 are accepted but change nothing.
            case 1: {
                return false;
            }
            case 2: {
                return false;
            }
            case 3: {
                return false;
            }
            case DeviceFragment.SHARED_CLIENTS_LIST: {
                final Bundle data = msg.getData();
                // The list arrives as one string under the SHARED_CLIENTS_LIST key and is shown
                // for the fragment's current deviceId.
                String sharedClientsListString = data.getString("SHARED_CLIENTS_LIST");
                fragment.showSharedClientsDialog(sharedClientsListString, fragment.deviceId);
                return false;
            }
            case DeviceFragment.WECHAT_SHARED_LIST: {
                // msg.obj must be an ArrayList; an empty list shows a toast instead of opening an
                // empty dialog.
                ArrayList wechatSharedUsers = (ArrayList) msg.obj;
                if (wechatSharedUsers.size() == 0) {
                    Toast toast = Toast.makeText(fragment.mContext, R.string.no_wechat_shared_user, Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    fragment.showWechatSharedListDialog(wechatSharedUsers);
                }
                return false;
            }
            case DeviceFragment.DELETE_WECHAT_USER: {
                // arg1 carries the send status: 0 means success and any other value means failure.
                int sendStatus = msg.arg1;
                if (sendStatus != 0) {
                    Toast toast = Toast.makeText(fragment.mContext, R.string.operation_failure, Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    Toast toast2 = Toast.makeText(fragment.mContext, R.string.operation_successful, Toast.LENGTH_SHORT);
                    toast2.show();
                }
                return false;
            }
            case DeviceFragment.SET_MOTION_DETECT_TIME: {
                int message = msg.arg1;
                // The motion-detect switch is given next state true before the staying time from
                // arg1 is applied.
                fragment.switch_motionDetect.setNextState(true);
                fragment.deviceSettings.settingMotionDetectBodyStayingTime(message);
                break;
            }
        }
        return false;
    }
}
