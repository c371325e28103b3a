package unnamed;

import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.ui.fragment.LogInfoFragment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Opens today's combined log (LOG/LOG_yyyyMMdd.log under the app folder, where common.Log writes
 * it) and loads its last page (the newest lines) into the log view.
 */
public class LogLoader implements Runnable {
    public final LogInfoFragment fragment;

    public LogLoader(LogInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.file = new File(StringHelper.appendAndBuild(new StringBuilder().append(AppConfig.DEFAULT_APP_ROOT_PATH),
                File.separator, "LOG"), "LOG_" + Log.getDate() + ".log");
        try {
            if (fragment.raf != null) {
                fragment.raf.close();
            }
            fragment.raf = fragment.file.exists() ? new RandomAccessFile(fragment.file, "r") : null;
            // a fresh open reads again from the file's end
            fragment.nextend = -1;
        } catch (IOException e) {
            e.printStackTrace();
            fragment.raf = null;
        }
        fragment.loadMore();
    }
}
