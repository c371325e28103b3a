/*
 * Sends a configuration feedback mail off the UI thread. The subject carries the client id, the
 * body is the text of ConfigStep3Fragment.stepInfo, and info.txt from the app root folder is
 * attached.
 */
package unnamed;

import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.mail.EmailUtil;
import com.telraria.smarthome.ui.fragment.ConfigStep3Fragment;
import com.telraria.smarthome.ui.fragment.ConfigSuccessFragment;

/**
 * Mails the failed configuration's log (info.txt, written by ConfigStep3Fragment.configInfo) with
 * the step log as text.
 */
public class FeedbackThread extends Thread {
    /**
     * The recipient of every feedback mail; the field is static and not final, so other code can
     * change it before a thread runs.
     */
    public static String FEEDBACK_ADDRESS = "log@mailer.example";

    public final ConfigSuccessFragment fragment;

    public FeedbackThread(ConfigSuccessFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        super.run();
        String subject = "config feedback " + AppConfig.getClientId();
        // stepInfo is read when the thread runs, not when it was created, so steps logged in
        // between are included.
        EmailUtil.autoSendFileMail(subject, ConfigStep3Fragment.stepInfo.toString(), FEEDBACK_ADDRESS,
                new String[]{AppConfig.DEFAULT_APP_ROOT_PATH + "info.txt"});
    }
}
