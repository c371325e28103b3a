/*
 * Fetches share statistics for the fragment's shareDeviceId, using the share number that AppConfig
 * stores for that device. The result is saved back to AppConfig and sent to the fragment's
 * mHandler as UPDATE_SHARE_STATISTICS, with an Integer in msg.obj. An error_code of 0 sends the
 * returned click_count. A code of 4 stores and sends -1 and sets the share content flag to true.
 * Any other code does nothing. JSON and API exceptions are printed and swallowed. The fragment's
 * mContext, shareDeviceId and mHandler are read directly, so they must be set before run.
 */
package unnamed;

import android.os.Message;

import com.telraria.smarthome.accessApi.APIShare;
import com.telraria.smarthome.accessApi.GetResultFromAPIErrorException;
import com.telraria.smarthome.accessApi.GetResultFromAPIFailedException;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.ui.fragment.HomeFragment;

public class ShareStatisticsRunnable implements Runnable {
    public final HomeFragment fragment;

    public ShareStatisticsRunnable(HomeFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        try {
            Log.d("HomeFragment", "get share statistics");
            // The share number passed to the API comes from AppConfig, keyed by the same device
            // id.
            JsonObject jsonObject = APIShare.getShareStatistics(AppConfig.getAppConfig(this.fragment.mContext).getShareNumber(this.fragment.shareDeviceId), this.fragment.shareDeviceId);
            int errorCode = jsonObject.getInt("error_code");
            Message msg;
            if (errorCode == 0) {
                int clickNumber = jsonObject.getInt("click_count");
                AppConfig.getAppConfig(this.fragment.mContext).setShareClickCount(this.fragment.shareDeviceId, clickNumber);
                msg = Message.obtain();
                msg.obj = Integer.valueOf(clickNumber);
                msg.what = HomeFragment.UPDATE_SHARE_STATISTICS;
                this.fragment.mHandler.sendMessage(msg);
                return;
            }

            if (errorCode == 4) {
                AppConfig.getAppConfig(this.fragment.mContext).setShareClickCount(this.fragment.shareDeviceId, -1);
                AppConfig.getAppConfig(this.fragment.mContext).setShareContentFlag(this.fragment.shareDeviceId, true);
                msg = Message.obtain();
                // The handler receives -1 in place of a count here, so it must accept negative
                // values.
                msg.obj = Integer.valueOf(-1);
                msg.what = HomeFragment.UPDATE_SHARE_STATISTICS;
                this.fragment.mHandler.sendMessage(msg);
            }
        } catch (JsonException e) {
            e.printStackTrace();
        } catch (GetResultFromAPIFailedException e) {
            e.printStackTrace();
        } catch (GetResultFromAPIErrorException e) {
            e.printStackTrace();
        }
    }
}
