/*
 * On click, publishes message 139 with a one-byte zero payload to the device in
 * VideoPlayerActivity.deviceID, picking the message format singleton by the ID's first letter.
 */
package unnamed;

import android.view.View;

import com.telraria.smarthome.cmdFormat.CrystalBellMsgFormat;
import com.telraria.smarthome.cmdFormat.MeiBellMsgFormat;
import com.telraria.smarthome.ui.activity.VideoPlayerActivity;

public class BellFormatClickListener implements View.OnClickListener
{
	public final VideoPlayerActivity activity;
	
	public BellFormatClickListener(final VideoPlayerActivity activity) {
      this.activity = activity;
	}
	
	@Override
	public void onClick(final View view) {
		// IDs starting with "J" use the crystal bell format and "H" the Mei bell format. Any other
		// prefix sends nothing. The fetched singleton is also stored on the activity.
		if (VideoPlayerActivity.deviceID.startsWith("J")) {
         this.activity.mCrystalBellMsgFormat = CrystalBellMsgFormat.getInstance(this.activity.mContext);
         this.activity.mCrystalBellMsgFormat.publish(139, VideoPlayerActivity.deviceID, new byte[] { 0 });
		}
		else if (VideoPlayerActivity.deviceID.startsWith("H")) {
         this.activity.mMeiBellMsgFormat = MeiBellMsgFormat.getInstance(this.activity.mContext);
         this.activity.mMeiBellMsgFormat.publish(139, VideoPlayerActivity.deviceID, new byte[] { 0 });
		}
	}
}
