/*
 * Stand-in for the WeChat OpenSDK API implementation used by the wxapi entry activities and the
 * share promo (a sign-in and billing service, not rebuilt): handleIntent reads the response the
 * intent carries (command type, errCode, transaction) and hands it to the listener's onResp.
 * sendReq does not reach WeChat: it answers a request as WeChat does once the user has sent the
 * message, errCode 0 with the request's type and transaction, delivered to the app's
 * WXEntryActivity. No payment goes this way (WechatApiImpl answers those, unpaid).
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class WxApiImpl implements IWxApi {
    public final Context context;
    public final String appId;

    public WxApiImpl(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    @Override
    public boolean handleIntent(Intent intent, MessageListener listener) {
        Bundle bundle = intent == null ? null : intent.getExtras();
        if (bundle == null || !bundle.containsKey("_wxapi_command_type")) {
            return false;
        }
        final int type = bundle.getInt("_wxapi_command_type");
        BaseResp resp = new BaseResp() {
            @Override
            public int getType() {
                return type;
            }
        };
        resp.readFromBundle(bundle);
        listener.onResp(resp);
        return true;
    }

    @Override
    public boolean sendReq(RequestMessage request) {
        if (!request.checkArgs()) {
            return false;
        }
        Bundle b = new Bundle();
        request.toBundle(b);
        b.putInt("_wxapi_baseresp_errcode", 0);
        b.putString("_wxapi_baseresp_transaction", request.transaction);
        Intent answer = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
        context.startActivity(answer.putExtras(b).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }
}
