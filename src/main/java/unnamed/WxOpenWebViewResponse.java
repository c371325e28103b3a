/*
 * Passes the given Bundle to the superclass's a method, and its own a() returns 12.
 */
package unnamed;

import android.os.Bundle;

public class WxOpenWebViewResponse extends Zk {

    public WxOpenWebViewResponse(Bundle bundle) {
        super.a(bundle);
        bundle.getString("_wxapi_open_webview_result");
    }

    @Override
    public int a() {
        return 12;
    }

}
