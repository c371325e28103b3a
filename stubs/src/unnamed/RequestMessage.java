/*
 * Stand-in for the WeChat OpenSDK request base (BaseReq), a sign-in/share service's type: the
 * members the app's pieces call (ShowMessageRequest extends it).
 */
package unnamed;

import android.os.Bundle;

public abstract class RequestMessage {
    public String transaction;
    public String openId;

    public abstract int getType();

    public abstract boolean checkArgs();

    public void toBundle(Bundle bundle) {
        bundle.putInt("_wxapi_command_type", getType());
        bundle.putString("_wxapi_basereq_transaction", transaction);
        bundle.putString("_wxapi_basereq_openid", openId);
    }

    public void fromBundle(Bundle bundle) {
        transaction = bundle.getString("_wxapi_basereq_transaction");
        openId = bundle.getString("_wxapi_basereq_openid");
    }
}
