/*
 * Stand-in for the WeChat OpenSDK API interface used by the wxapi entry activities and the share
 * promo (a sign-in and billing service, not rebuilt); WxApiImpl is the only implementation.
 */
package unnamed;

import android.content.Intent;

public interface IWxApi {
    boolean handleIntent(Intent intent, MessageListener listener);

    boolean sendReq(RequestMessage request);
}
