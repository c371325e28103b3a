/*
 * Stand-in for the WeChat OpenSDK API implementation used for paying (a billing service, not
 * rebuilt). It does not reach WeChat: sendReq hands the app's WXPayEntryActivity the answer WeChat
 * gives when the user backs out of paying, errCode -2, with the order id as extData. Only test
 * code may set payErrCode to 0 (paid) to walk the paid path.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class WechatApiImpl implements IWechatApi {
    /** The errCode every pay answer carries; -2 = the user did not pay. Tests alone may change it. */
    public static int payErrCode = -2;
    /** The pay response's command type in the OpenSDK. */
    public static final int COMMAND_PAY_BY_WX = 5;

    public final Context context;
    public final String appId;
    public String registeredAppId;
    private Intent pending;

    public WechatApiImpl(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        registeredAppId = appId;
        return true;
    }

    @Override
    public boolean sendReq(PayRequest request) {
        if (registeredAppId == null) {
            return false;
        }
        Bundle b = new Bundle();
        b.putInt("_wxapi_command_type", COMMAND_PAY_BY_WX);
        b.putInt("_wxapi_baseresp_errcode", payErrCode);
        b.putString("_wxapi_baseresp_errstr", payErrCode == 0 ? "" : "user did not pay");
        b.putString("_wxapi_baseresp_transaction", request.prepayId);
        b.putString("_wxapi_payresp_prepayid", request.prepayId);
        b.putString("_wxapi_payresp_extdata", request.extData);
        pending = new Intent();
        pending.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
        pending.putExtras(b);
        pending.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return true;
    }

    /** Delivers the answer of the last sendReq to the app's pay entry activity. */
    @Override
    public void flush() {
        if (pending != null) {
            Intent intent = pending;
            pending = null;
            context.startActivity(intent);
        }
    }
}
