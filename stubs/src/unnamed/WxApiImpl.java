/*
 * Stand-in for the WeChat OpenSDK API implementation used by the wxapi entry activities (a
 * sign-in and billing service, not rebuilt): handleIntent reads the response the intent carries
 * (command type, errCode, transaction) and hands it to the listener's onResp.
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
}
