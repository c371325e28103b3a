package unnamed;

import com.telraria.smarthome.app.AppContext;

/**
 * Self-check callback: the "pushpicture" that AppContext.checkPicturePush published on
 * <host>/picture came back, so the picture push works.
 */
public class PicturePushCallback implements AppContext.CheckPicturePushService {
    public final AppContext appContext;

    public PicturePushCallback(AppContext appContext) {
        this.appContext = appContext;
    }

    @Override
    public void onTestPictureMsgArrived() {
        AppContext.checkPicturePushState = true;
        AppContext.checkPicturePushEnd = true;
    }
}
