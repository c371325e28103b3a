/*
 * Handles a UDP-receive timeout in the third configuration step by logging the failure and sending
 * SET_DEVICE_BROKER_ERROR to the SCLib handler. The step text and hint are updated only while the
 * fragment is attached, but the feedback line and the message are always sent.
 */
package unnamed;

import android.os.Message;

import com.telraria.smarthome.R;
import com.telraria.smarthome.app.AppMonitor;
import com.telraria.smarthome.ui.fragment.ConfigStep3Fragment;

public class ConfigStep3TimeoutListener implements AppMonitor.OnTimeOutListener {
    public final ConfigStep3Fragment configStep3Fragment;

    public ConfigStep3TimeoutListener(ConfigStep3Fragment configStep3Fragment) {
        this.configStep3Fragment = configStep3Fragment;
    }

    @Override
    public void onTimeOut() {
        if (configStep3Fragment.isAdded()) {
            // stepNum, stepInfo and hint are static on ConfigStep3Fragment, so they are shared by
            // all instances; the counter gives the appended failure line its number.
            ConfigStep3Fragment.stepNum++;
            ConfigStep3Fragment.stepInfo.append(StringHelper.newBuilder("\n").append(ConfigStep3Fragment.stepNum)
                    .append(configStep3Fragment.getString(R.string.stepInfoFailed8)).toString());
            StringBuilder stringBuilder = ConfigStep3Fragment.hint;
            // Empties the shared hint in place instead of replacing the object, so holders of the
            // same builder see it cleared.
            stringBuilder.delete(0, stringBuilder.length());
        }
        configStep3Fragment.feedback_msg.append(StringHelper.newBuilder("\r\n[").append(configStep3Fragment.timeNow()).append("] receive udp timeout").toString());
        Message message = configStep3Fragment.SCLib.TreadMsgHandler.obtainMessage(ConfigStep3Fragment.SET_DEVICE_BROKER_ERROR);
        configStep3Fragment.SCLib.TreadMsgHandler.sendMessage(message);
    }
}
