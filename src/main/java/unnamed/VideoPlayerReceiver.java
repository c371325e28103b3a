/*
 * Broadcast receiver for VideoPlayerActivity that acts only while the activity's isreal flag is
 * set. It maps the intent action to a type and then does one of three things: updates the packet
 * counter text, republishes command 129 while a connection is in progress, or hands arrived
 * message content to the activity for the current device.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telraria.smarthome.R;
import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.cmdFormat.CrystalBellMsgFormat;
import com.telraria.smarthome.cmdFormat.DoorBellMsgFormat;
import com.telraria.smarthome.cmdFormat.MeiBellMsgFormat;
import com.telraria.smarthome.cmdFormat.PeepHoleMsgFormat;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.ui.activity.VideoPlayerActivity;

public class VideoPlayerReceiver extends BroadcastReceiver{

	public final VideoPlayerActivity activity;

	public VideoPlayerReceiver(VideoPlayerActivity videoplayeractivity)
	{
		super();
		activity = videoplayeractivity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if(!activity.isreal)
		{
		} else
		{
			String action = intent.getAction();
			// 0: packet info, 1: device connecting, 2: message arrived
			int actionType = -1;
			// Matches on the hash first and then confirms with equals. An unknown action, or one
			// that only shares a hash, leaves actionType at -1 and the default case returns. For
			// example, MSG_ARRIVED hashes to -1490267793 and becomes type 2.
			switch (action.hashCode()) {
				case -2145584063:
					if (action.equals("DEVICE_CONNECTING"))
						actionType = 1;
					break;
				case -1490267793:
					if (action.equals("MSG_ARRIVED")) {
						actionType = 2;
					}
					break;
				case 641079606:
					if (action.equals("PACKETINFO")) {
						actionType = 0;
					}
					break;
			}

           switch(actionType)
		   {
			   default:
				   return;

			   case 0:
				   // Shows progress as received/total from AppContext's counters, for example
				   // 40/120.
				   activity.mTvReceivePacketInfo.setText((new StringBuilder()).append(AppContext.receive_packet).append("/").append(AppContext.total_packet).toString());
				   break;

			   case 1:
					if (activity.videoPlayMonitor != null) {
						// A stopped monitor ends handling here, with no publish and no tip change.
						// A null monitor skips only the update.
						if (activity.videoPlayMonitor.isStoped()) {
							return;
						}
						activity.videoPlayMonitor.update();
					}

					// The first letter of the device id picks the message format singleton. Ids
					// starting with any other letter publish nothing but still get the connecting
					// tip.
					if (VideoPlayerActivity.deviceID.startsWith("M")) {
						activity.mPeepHoleMsgFormat = PeepHoleMsgFormat.getInstance(activity.mContext);
						activity.mPeepHoleMsgFormat.publish(129, VideoPlayerActivity.deviceID, null);
					} else if (VideoPlayerActivity.deviceID.startsWith("B")) {
						activity.mDoorBellMsgFormat = DoorBellMsgFormat.getInstance(activity.mContext);
						activity.mDoorBellMsgFormat.publish(129, VideoPlayerActivity.deviceID, null);
					} else if (VideoPlayerActivity.deviceID.startsWith("J")) {
						activity.mCrystalBellMsgFormat = CrystalBellMsgFormat.getInstance(activity.mContext);
						activity.mCrystalBellMsgFormat.publish(129, VideoPlayerActivity.deviceID, null);
					} else if (VideoPlayerActivity.deviceID.startsWith("H")) {
						activity.mMeiBellMsgFormat = MeiBellMsgFormat.getInstance(activity.mContext);
						activity.mMeiBellMsgFormat.publish(129, VideoPlayerActivity.deviceID, null);
					}
					activity.mTvConnectionTip.setText(activity.getString(R.string.start_ing));

				   break;
			   case 2:
					String tmp = intent.getStringExtra("deviceId");
					// Content for any other device is logged and dropped.
					if (!tmp.equals(VideoPlayerActivity.deviceID)) {
						Log.d("VideoPlayerActivity", "receive msg device id is not equal current device id");
					} else {
						byte content[] = intent.getByteArrayExtra("content");
						activity.appendFileArrived(content);
					}
				   break;
		   }
		}
	}
}
