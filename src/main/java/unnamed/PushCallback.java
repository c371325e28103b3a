package unnamed;

import com.telraria.smarthome.app.AppContext;

/**
 * Self-check callback: the "hello" that AppContext.checkPush published on <host>/test came back, so
 * the push connection works.
 */
public class PushCallback implements AppContext.CheckPushService {
    public final AppContext appContext;

    public PushCallback(AppContext appContext) {
        this.appContext = appContext;
    }

    @Override
    public void onTestMsgArrived() {
        AppContext.checkPushState = true;
        AppContext.checkPushEnd = true;
    }
}
