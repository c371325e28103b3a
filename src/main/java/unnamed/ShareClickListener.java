package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.telraria.smarthome.R;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.ui.fragment.HomeFragment;

/**
 * The share promo (tv_share): hands the share title and description of the share device to
 * WeChat; WeChat's answer reaches WXEntryActivity, whose ShareStatisticsTask broadcasts
 * "SHARETOWX".
 */
public class ShareClickListener implements View.OnClickListener {

    public static final String WECHAT_PACKAGE = "com.tencent.mm";

    public final HomeFragment fragment;

    public ShareClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AppConfig config = AppConfig.getAppConfig(fragment.mContext);
        String deviceId = fragment.shareDeviceId;
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.setPackage(WECHAT_PACKAGE);
        share.putExtra(Intent.EXTRA_SUBJECT, config.getShareTitle(deviceId));
        share.putExtra(Intent.EXTRA_TEXT, config.getShareDescription(deviceId));
        try {
            fragment.startActivity(share);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(fragment.mContext, R.string.wechat_not_installed, Toast.LENGTH_SHORT).show();
        }
    }
}
