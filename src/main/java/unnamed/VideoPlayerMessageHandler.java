/*
 * Handles the video player's UI messages by what code, reading and writing VideoPlayerActivity
 * fields and static state in MqttCallbackHandler and AppContext. Codes 8006 and 8007 stop
 * playback, then queue 8000 (traffic totals and audio teardown) and 8005 (end time saved) on the
 * activity's handler, so those run afterwards in that order. 8001 to 8004 drive frame drawing,
 * progress, the clock and start-up views. 8008 shows the volume, 8009 stops listening, and 2 or 3
 * show a failure toast.
 */
package unnamed;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import com.telraria.smarthome.R;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.cmdFormat.CrystalBellMsgFormat;
import com.telraria.smarthome.cmdFormat.MeiBellMsgFormat;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.manager.DeviceListManager;
import com.telraria.smarthome.manager.MessageListManager;
import com.telraria.smarthome.mqtt.MqttCallbackHandler;
import com.telraria.smarthome.ui.activity.VideoPlayerActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VideoPlayerMessageHandler implements Handler.Callback {
    public final VideoPlayerActivity activity;

    public VideoPlayerMessageHandler(VideoPlayerActivity videoPlayerActivity) {
        activity = videoPlayerActivity;
    }

    /**
     * 对角接受的信息分类处理
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // 8007 runs the same stop steps as 8006, but only 8006 shows the finish toast at the
            // end.
            case 8007:
            case 8006: // 调用停止播放视频操作
                // Stops only while start is disabled, stop is enabled and isStoped is false;
                // setting isStoped below makes repeated stop messages do nothing until it is false
                // again.
                if (activity.mIvStartVideo.isEnabled() == false && activity.mIvStopVideo.isEnabled() && !activity.isStoped) {
                    if (activity.videoPlayMonitor != null) {
                        activity.videoPlayMonitor.removeCallbacks();

                    }
                    activity.isStoped = true;
                    // The shared connection step and net-info flag in MqttCallbackHandler go back
                    // to 0 and false.
                    MqttCallbackHandler.videoConnectionStep = 0;
                    MqttCallbackHandler.isGetNetInfoOk = false;
                    // With transmission type S the device's video topic is unsubscribed on the
                    // client for its work server; any other type asks for the socket to close
                    // through a CLOSE_SOCKET broadcast carrying the device id.
                    if (AppContext.transmission_type.equals("S")) {
                        AppContext.unsubscribe(AppConfig.getClientHandle(DeviceListManager._instance.getWorkServerByDeviceId(activity.deviceID)), activity.deviceID + "/video");
                    } else {
                        Intent intent = new Intent("CLOSE_SOCKET");
                        intent.putExtra("deviceId", activity.deviceID);
                        activity.sendBroadcast(intent);
                    }
                    // 8002 and 8003 hide the connection tip, so if it still shows, neither ran
                    // since it appeared: the stored picture is drawn, every control is hidden and
                    // the title becomes event picture; otherwise start is re-enabled and the title
                    // becomes event video.
                    if (activity.mTvConnectionTip.getVisibility() == View.VISIBLE) {
                        activity.mPlayVideoView.myDraw(BitmapFactory.decodeFile(activity.pic_path));
                        activity.videoPlayProgressBar.setVisibility(View.INVISIBLE);
                        activity.mTvConnectionTip.setVisibility(View.INVISIBLE);
                        activity.mIvStopVideo.setVisibility(View.INVISIBLE);
                        activity.mIvStartVideo.setVisibility(View.INVISIBLE);
                        activity.mTvStartVideo.setVisibility(View.INVISIBLE);
                        activity.mTvStopVideo.setVisibility(View.INVISIBLE);
                        activity.bartitlecode = VideoPlayerActivity.BarTitleCode.EVENT_PICTURE;
                        activity.actionBar.setTitle(activity.getString(R.string.event_picture));
                    } else {
                        activity.mIvStartVideo.setEnabled(true);
                        activity.bartitlecode = VideoPlayerActivity.BarTitleCode.EVENT_VIDEO;
                        activity.actionBar.setTitle(activity.getString(R.string.event_video));
                    }
                    activity.mIvStopVideo.setEnabled(false);

                    // Clearing videoTime and front makes the next playback tick start the clock
                    // again from the message time.
                    activity.isreal = false;
                    activity.front = 0;
                    activity.videoTime = 0;
                    activity.isFirstAppend = true;

                    // Both are queued rather than run inline, so 8000 and then 8005 are handled
                    // after this message returns.
                    Message msg2 = Message.obtain(activity.mHandler, 8000);
                    activity.mHandler.sendMessage(msg2);

                    Message msg3 = Message.obtain(activity.mHandler, 8005);
                    activity.mHandler.sendMessage(msg3);

                    if (msg.what == 8006) {
                        Toast.makeText(activity.mContext, R.string.video_play_finish, Toast.LENGTH_SHORT).show();

                    }
                }
                break;
            case 8005: // timeStop
                Log.i("VideoPlayerActivity", "[VIDEO]timeStop");
                // Stamps the current time as the video end time and saves the message through
                // MessageListManager.
                activity.Hmsg.getMessagePeepHoleDoorBell().setVideoEndTime(System.currentTimeMillis());
                MessageListManager.getInstance().updateMessage(activity.Hmsg.getMessagePeepHoleDoorBell());
                break;
            case 8004: // timeUpdata
                Log.i("VideoPlayerActivity", "[VIDEO]timeUpdate");
                // timeplay_count counts 8004 ticks and feeds the first-tick, limit and warning
                // checks below.
                activity.timeplay_count++;

                // In playback mode the clock starts at the message time and gains 1000 ms per
                // tick, capped at the stored end time; e.g. with the end at T+2000, ticks show T,
                // T+1000, T+2000, T+2000.
                if (!MqttCallbackHandler.isRealTime) { // 回看是录像的视频时间
                    if (activity.videoTime == 0) {
                        activity.videoTime = activity.Hmsg.getTime().getTime();
                    } else {
                        activity.videoTime = activity.videoTime + 1 * 1000;
                    }
                    long stop = activity.Hmsg.getMessagePeepHoleDoorBell().getVideoEndTime();
                    if (activity.videoTime > stop) {
                        activity.videoTime = stop;
                    }
                    Log.i("VideoPlayerActivity", "[VIDEO]tiemcout" + activity.videoTime + ",stop=" + stop);
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    String date = format.format(new Date(activity.videoTime));
                    activity.mTvTime.setText(date);
                } else { // 实时的视频时间
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    String date = format.format(new Date());

                    // The first real-time tick saves the message time as the video start time.
                    if (activity.timeplay_count == 1) {
                        activity.Hmsg.getMessagePeepHoleDoorBell().setVideoStartTime(activity.Hmsg.getTime().getTime());
                        MessageListManager.getInstance().updateMessage(activity.Hmsg.getMessagePeepHoleDoorBell());
                    }

                    // A nonzero videoPlayBackTime limits real-time play: with 10 the check first
                    // passes on tick 13, which resets the count and calls stopPlay.
                    if ((activity.videoPlayBackTime != 0) && activity.timeplay_count > (activity.videoPlayBackTime + 2)) {
                        activity.timeplay_count = 0;
                        activity.mTvLongTimePlayWarning.setText(activity.getString(R.string.finish_play_video));
                        activity.stopPlay();
                        Toast.makeText(activity.mContext, activity.getString(R.string.finish_play_video), Toast.LENGTH_SHORT).show();
                    } else {
                        // Past 30 ticks the power warning shows and blinks each tick, white on
                        // even counts and red on odd; the byte cast keeps the low bit, so parity
                        // is unchanged.
                        if (activity.timeplay_count > 30) {
                            activity.mTvLongTimePlayWarning.setVisibility(View.VISIBLE);
                            if (((byte) activity.timeplay_count & 0x0001) == 0) {
                                activity.mTvLongTimePlayWarning.setTextColor(0xFFFFFFFF);
                            } else {
                                activity.mTvLongTimePlayWarning.setTextColor(0xFFFF0000);
                            }
                            activity.mTvLongTimePlayWarning.setText(R.string.high_power_consumption);
                            activity.mTvTime.setText(date);
                        } else {
                            activity.mTvTime.setText(date);
                        }
                    }
                }
                break;
            case 8003: // timeStart
                Log.i("VideoPlayerActivity", "[VIDEO]timeStart");
                String transmission_type = AppContext.transmission_type;
                // isPlayInfoShow controls the info row; for type S the packet info stays hidden
                // even when the row is shown.
                if (activity.isPlayInfoShow) {
                    activity.mTvTransmissionType.setVisibility(View.VISIBLE);
                    if (transmission_type.equals("S")) {
                        activity.mTvReceivePacketInfo.setVisibility(View.INVISIBLE);
                    } else {
                        activity.mTvReceivePacketInfo.setVisibility(View.VISIBLE);
                    }
                    activity.mTvDataTraffic.setVisibility(View.VISIBLE);
                } else {
                    activity.mTvTransmissionType.setVisibility(View.INVISIBLE);
                    activity.mTvReceivePacketInfo.setVisibility(View.INVISIBLE);
                    activity.mTvDataTraffic.setVisibility(View.INVISIBLE);
                }
                // The type text is set even when its view is hidden.
                activity.mTvTransmissionType.setText(transmission_type);

                if (activity.mTvConnectionTip.getVisibility() == View.VISIBLE) {
                    activity.mTvConnectionTip.setVisibility(View.INVISIBLE);
                }
                if (activity.mTvTime.getVisibility() == View.INVISIBLE) {
                    activity.mTvTime.setVisibility(View.VISIBLE);
                }
                break;
            case 8002: // 开始播放视频操作
                Log.d("VideoPlayerActivity", "[VIDEO]start play video, front=" + activity.front);
                activity.mTvConnectionTip.setVisibility(View.INVISIBLE);
                // Only when the clock is already visible is it reset to the message time and the
                // power warning hidden.
                if (activity.mTvTime.getVisibility() == View.VISIBLE) {
                    activity.mTvTime.setVisibility(View.VISIBLE);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    String date = dateFormat.format(activity.Hmsg.getTime());
                    activity.mTvTime.setText(date);
                    activity.mTvLongTimePlayWarning.setVisibility(View.INVISIBLE);
                }
                break;
            case 8001: // 改变播放页面进度
                // Draws the latest bitmap if any; progress only moves in playback mode, where arg1
                // of 100 ends the clip, clears the clock state and enables start again.
                if (activity.bitmap != null) {
                    activity.mPlayVideoView.myDraw(activity.bitmap);
                }
                if (!MqttCallbackHandler.isRealTime) {
                    activity.videoPlayProgressBar.setProgress(msg.arg1);
                    if (msg.arg1 == 100) {
                        activity.videoTime = 0;
                        activity.front = 0;
                        activity.mIvStopVideo.setEnabled(false);
                        activity.mIvStartVideo.setEnabled(true);
                    }
                    Log.i("VideoPlayerActivity", "[VIDEO]set bar value change");
                }
                break;
            case 8000: // 停止播放视频操作
                Log.d("VideoPlayerActivity", "[VIDEO]stop playing, front=" + activity.front);
                AppConfig config = AppConfig.getAppConfig(activity.mContext);
                // Each stop adds one message and the session traffic divided by 1024 to the
                // per-device totals, e.g. 2048 bytes adds 2. Type S books video and picture
                // traffic to MQTT; otherwise video goes to P2P and pictures to MQTT.
                if (AppContext.transmission_type.equals("S")) {
                    config.setMqttMsgNum(activity.deviceID,
                            config.getMqttMsgNum(activity.deviceID) + 1);
                    config.setMqttDataSize(activity.deviceID, config.getMqttDataSize(activity.deviceID)
                            + (activity.videoDataTraffic + activity.pictureDataTraffic) / 1024);
                } else {
                    config.setP2pMsgNum(activity.deviceID, config.getP2pMsgNum(activity.deviceID) + 1);
                    config.setP2pDataSize(activity.deviceID, config.getP2pDataSize(activity.deviceID)
                            + activity.videoDataTraffic / 1024);
                    config.setMqttDataSize(activity.deviceID, config.getMqttDataSize(activity.deviceID)
                            + activity.pictureDataTraffic / 1024);
                }

                // Only device ids starting with J or H have audio to tear down: dialog, listening,
                // playing and recording flags, the off icons, the AudioDev topic and both audio
                // objects.
                if (activity.deviceID.startsWith("J") || activity.deviceID.startsWith("H")) {
                    if (activity.dialogManager != null)
                        activity.dialogManager.dismissDialog();
                    activity.isListening = false;
                    activity.isPlaying = false;
                    activity.isRecording = false;

                    Drawable speaker_on = ContextCompat.getDrawable(activity.mContext, R.drawable.speaker_off);
                    activity.mTvStartListen.setCompoundDrawablesWithIntrinsicBounds(null, speaker_on, null, null);

                    Drawable mic_on = ContextCompat.getDrawable(activity.mContext, R.drawable.mic_off);
                    activity.mTvStartTalk.setCompoundDrawablesWithIntrinsicBounds(null, mic_on, null, null);

                    // The client URI is built from the work server, port 1883 and the client id.
                    AppContext.unsubscribe("tcp://" + activity.device.getWorkServer() + ":1883" + AppConfig.getClientId(), activity.deviceID + "/AudioDev");

                    // stop() throws IllegalStateException on an uninitialized recorder or track;
                    // it is caught so the remaining teardown still runs.
                    if (activity.audioRecord != null) {
                        try {
                            activity.audioRecord.stop();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }

                    // audioTrack is static on VideoPlayerActivity, so this stops the track shared
                    // by every instance.
                    if (VideoPlayerActivity.audioTrack != null) {
                        try {
                            VideoPlayerActivity.audioTrack.stop();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }

                    activity.mLlLockAndTalk.setVisibility(View.GONE);
                }
                break;

            // 8009 stops only listening: the track, the flags and the speaker icon and label, then
            // sends command 151 with a single zero byte to the device.
            case 8009:
                activity.isListening = false;
                activity.isPlaying = false;

                if (VideoPlayerActivity.audioTrack != null) {
                    try {
                        VideoPlayerActivity.audioTrack.stop();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }

                Drawable speaker_on = ContextCompat.getDrawable(activity.mContext, R.drawable.speaker_off);
                activity.mTvStartListen.setCompoundDrawablesWithIntrinsicBounds(null, speaker_on, null, null);
                activity.mTvStartListen.setText(R.string.speaker_off);

                // J ids use CrystalBellMsgFormat and H ids MeiBellMsgFormat; other ids send
                // nothing but are still unsubscribed below.
                if (activity.deviceID.startsWith("J")) {
                    activity.mCrystalBellMsgFormat = CrystalBellMsgFormat.getInstance(activity.mContext);
                    activity.mCrystalBellMsgFormat.publish(151, activity.deviceID, new byte[]{(byte) 0x00});
                } else {
                    if (activity.deviceID.startsWith("H")) {
                        activity.mMeiBellMsgFormat = MeiBellMsgFormat.getInstance(activity.mContext);
                        activity.mMeiBellMsgFormat.publish(151, activity.deviceID, new byte[]{(byte) 0x00});
                    }
                }

                AppContext.unsubscribe("tcp://" + activity.device.getWorkServer() + ":" + 1883 + AppConfig.getClientId(), activity.deviceID + "/AudioDev");
                break;

            case 8008:
                // Expects a String in obj; any other type fails the cast.
                String volume = (String) msg.obj;
                activity.dialogManager.showVolume(volume);
                break;

            // Codes 2 and 3 both show the same talk-back initialization failure toast.
            case 2:
                Toast.makeText(activity.mContext, R.string.talk_back_initialize_fail, Toast.LENGTH_SHORT).show();
                break;

            case 3:
                Toast.makeText(activity.mContext, R.string.talk_back_initialize_fail, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage also see every message.
        return false;
    }
}
