/*
 * Reports one share to the server: reads the stored count for shareId, sends it with
 * APIShare.addShareStatistics and checks error_code in the reply. Only a code of 0 broadcasts the
 * SHARETOWX action; any other code and any thrown JSON or API error are just logged under the
 * activity's TAG.
 */
package unnamed;

import android.content.Intent;

import com.telraria.smarthome.accessApi.APIShare;
import com.telraria.smarthome.accessApi.GetResultFromAPIErrorException;
import com.telraria.smarthome.accessApi.GetResultFromAPIFailedException;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.wxapi.WXEntryActivity;

//传值：String shareId
public class ShareStatisticsTask implements Runnable {
    public final WXEntryActivity activity;
    public final String shareId;

    public ShareStatisticsTask(WXEntryActivity activity, String shareId) {
        this.activity = activity;
        this.shareId = shareId;
    }

    @Override
    public void run() {
        JsonObject json;

        try {
            AppConfig config = AppConfig.getAppConfig(activity.getApplicationContext());
            // The count sent is the one already stored for this shareId; nothing here changes it.
            int shareNumber = config.getShareNumber(shareId);
            json = APIShare.addShareStatistics(shareNumber, shareId);
            // A JsonException from reading the reply skips the broadcast and is only logged.
            int error_code = json.getInt("error_code");
            if (error_code == 0) {
                Log.d(activity.TAG, "add share statistics, error_message:" + json.get("error_message").toString());
                Intent intent = new Intent();
                // The intent carries only the action, so any receiver registered for SHARETOWX
                // gets it.
                intent.setAction("SHARETOWX");
                activity.sendBroadcast(intent);
            } else {
                Log.d(activity.TAG, "add share statistics, error_code:" + error_code + ", error_message:" + json.get("error_message").toString());
            }

        } catch (JsonException e) {
            e.printStackTrace();
            Log.d(activity.TAG, e.toString());
        } catch (GetResultFromAPIFailedException e) {
            e.printStackTrace();
            Log.d(activity.TAG, e.toString());
        } catch (GetResultFromAPIErrorException e) {
            e.printStackTrace();
            Log.d(activity.TAG, e.toString());
        }
    }
}
