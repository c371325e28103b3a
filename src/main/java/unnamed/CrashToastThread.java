/*
 * Shows a short crash toast from a background thread, preparing a Looper first because a Toast
 * needs one on its thread.
 */
package unnamed;

import android.os.Looper;
import android.widget.Toast;

import com.telraria.smarthome.R;
import com.telraria.smarthome.crash.CrashHandler;

// 在带 Looper 的子线程中提示崩溃信息
public class CrashToastThread extends Thread {

    public final CrashHandler crashHandler;

    public CrashToastThread(CrashHandler crashHandler) {
        this.crashHandler = crashHandler;
    }

    @Override
    public void run() {  

        Looper.prepare();  

        Toast.makeText(crashHandler.mContext, R.string.app_crash,  

            Toast.LENGTH_SHORT).show();  

        // loop() blocks, so this thread keeps running after the toast is shown.
        Looper.loop();  

    }  

}
