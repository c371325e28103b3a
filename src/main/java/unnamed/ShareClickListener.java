package unnamed;

import android.view.View;

import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.ui.fragment.HomeFragment;

/**
 * The share promo (tv_share): sends the share title and description of the share device to
 * WeChat, with the device id as the transaction; WeChat's answer reaches WXEntryActivity, whose
 * ShareStatisticsTask counts the share and broadcasts "SHARETOWX".
 */
public class ShareClickListener implements View.OnClickListener {

    public final HomeFragment fragment;

    public ShareClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AppConfig config = AppConfig.getAppConfig(fragment.mContext);
        SendMessageRequest request = new SendMessageRequest();
        request.transaction = fragment.shareDeviceId;
        request.title = config.getShareTitle(fragment.shareDeviceId);
        request.description = config.getShareDescription(fragment.shareDeviceId);
        ByteUtil.createWxApi(fragment.mContext, "YOUR_WECHAT_APP_ID").sendReq(request);
    }
}
