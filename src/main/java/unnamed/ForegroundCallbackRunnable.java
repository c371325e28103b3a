/*
 * Records an onForeground_WX event and marks the callback as foreground, but only when a static
 * activity callback is set and the callback isn't already foreground. Repeated runs therefore log
 * once until the flag is cleared.
 */
package unnamed;

import android.util.Log;

import java.util.Properties;

public class ForegroundCallbackRunnable implements Runnable {
    public final WeChatApi.Callback callback;

    public ForegroundCallbackRunnable(WeChatApi.Callback callback) {
        this.callback = callback;
    }

    public void run() {
        if (WeChatApi.activityCallback != null && !WeChatApi.Callback.isForeground(this.callback)) {
            Log.v("MicroMsg.SDK.WXApiImplV10.ActivityLifecycleCb", "WXStat trigger onForeground");
            ErrorHandler.trackEvent(WeChatApi.Callback.getContext(this.callback), "onForeground_WX", (Properties) null, (EventListener2) null);
            WeChatApi.Callback.setForeground(this.callback, true);
        }
    }
}
