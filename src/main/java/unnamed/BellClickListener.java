/*
 * When the bell control is clicked, sends command 139 with the single parameter byte 1 to the
 * device currently shown in VideoPlayerActivity. The message format is chosen by the first letter
 * of the static device ID.
 */
package unnamed;

import android.view.View;

import com.telraria.smarthome.cmdFormat.CrystalBellMsgFormat;
import com.telraria.smarthome.cmdFormat.MeiBellMsgFormat;
import com.telraria.smarthome.ui.activity.VideoPlayerActivity;

public class BellClickListener implements View.OnClickListener {

    public final VideoPlayerActivity activity;

    public BellClickListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // IDs starting with J use the CrystalBell format and those starting with H use the MeiBell
        // format; any other prefix sends nothing.
        if (VideoPlayerActivity.deviceID.startsWith("J")) {
            // The format singleton is kept on the activity, so the activity's field refers to the
            // same instance used here.
            activity.mCrystalBellMsgFormat = CrystalBellMsgFormat.getInstance(activity.mContext);
            byte[] param = new byte[1];
            param[0] = 1;
            activity.mCrystalBellMsgFormat.publish(139, VideoPlayerActivity.deviceID, param);
        } else if (VideoPlayerActivity.deviceID.startsWith("H")) {
            activity.mMeiBellMsgFormat = MeiBellMsgFormat.getInstance(activity.mContext);
            byte[] param = new byte[1];
            param[0] = 1;
            activity.mMeiBellMsgFormat.publish(139, VideoPlayerActivity.deviceID, param);
        }
    }
}
