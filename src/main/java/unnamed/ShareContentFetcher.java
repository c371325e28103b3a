/*
 * Fetches share settings from the API on a background thread, stores them per device in the app
 * config, and sends the share note to the fragment's handler. Work happens only when error_code is
 * 0. Other codes do nothing, and JSON or API exceptions are only printed, leaving
 * isGettingShareContent as it was.
 */
package unnamed;

import android.os.Message;

import com.telraria.smarthome.accessApi.APIShare;
import com.telraria.smarthome.accessApi.GetResultFromAPIErrorException;
import com.telraria.smarthome.accessApi.GetResultFromAPIFailedException;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.ui.fragment.HomeFragment;

/**
 * Implement background fetcher for share content
 */
public class ShareContentFetcher implements Runnable {

    /**
     * Main fragment
     */
    public final HomeFragment fragment;

    public ShareContentFetcher(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            Log.d("HomeFragment", "get share content");
            JsonObject jsonShareContent = APIShare.getShareContent();
            if (jsonShareContent.getInt("error_code") == 0) {
                // Every setting is keyed by fragment.shareDeviceId, so that id must be set before
                // this runs; the content flag is cleared first.
                AppConfig.getAppConfig(fragment.mContext).setShareContentFlag(fragment.shareDeviceId,
                        false);
                AppConfig.getAppConfig(fragment.mContext).setShareNumber(fragment.shareDeviceId,
                        jsonShareContent.getInt("share_number"));
                AppConfig.getAppConfig(fragment.mContext).setShareNote(fragment.shareDeviceId,
                        jsonShareContent.get("share_note").toString());
                AppConfig.getAppConfig(fragment.mContext).setShareTitle(fragment.shareDeviceId,
                        jsonShareContent.get("title").toString());
                AppConfig.getAppConfig(fragment.mContext).setShareDescription(fragment.shareDeviceId,
                        jsonShareContent.get("description").toString());
                // UPDATE_SHARE_NOTE carries the share note string to the fragment's handler.
                Message msg = Message.obtain();
                // share_note is read from the JSON again, so the handler receives the same text
                // that was stored above.
                msg.obj = jsonShareContent.get("share_note").toString();
                msg.what = HomeFragment.UPDATE_SHARE_NOTE;
                fragment.mHandler.sendMessage(msg);
                // The flag is reset only on success, after the message is queued.
                fragment.isGettingShareContent = false;
            }
        } catch (JsonException e) {
            // A failure partway through leaves the settings written before it in place.
            e.printStackTrace();
        } catch (GetResultFromAPIFailedException e) {
            e.printStackTrace();
        } catch (GetResultFromAPIErrorException e) {
            e.printStackTrace();
        }
    }
}
