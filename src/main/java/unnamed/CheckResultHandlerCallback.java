/*
 * Runs on the fragment's handler. Each message from 1 to 4 reads that check's active flag and
 * start and end timestamps from the fragment, and writes the status and the delay into its pair of
 * TextViews. checkCount tallies the results, and reaching 4 starts checkNetworkSpeed. Once
 * isFinish is set, messages are left untouched. Returning false lets the Handler's own
 * handleMessage run as well.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.telraria.smarthome.R;
import com.telraria.smarthome.ui.fragment.NetworkCheckFragment;

/**
 * Collects the device network check's four results (1 manage server, 2 work server, 3 time
 * server, 4 push); after the fourth the speed check starts.
 */
public class CheckResultHandlerCallback implements Handler.Callback {
    public final NetworkCheckFragment fragment;

    public CheckResultHandlerCallback(NetworkCheckFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // After the fragment is finished, no view is updated and the speed check never starts.
        if (fragment.isFinish) {
            return false;
        }
        switch (msg.what) {
            case 1:
                showResult(fragment, fragment.tvManageServer, fragment.tvManageServerDelay,
                        fragment.isManageServerActive, fragment.endManageServer - fragment.startManageServer);
                break;
            case 2:
                showResult(fragment, fragment.tvWorkServer, fragment.tvWorkServerDelay,
                        fragment.isWorkServerActive, fragment.endWorkServer - fragment.startWorkServer);
                break;
            case 3:
                showResult(fragment, fragment.tvTimer, fragment.tvTimerDelay,
                        fragment.isTimerServerActive, fragment.endTime - fragment.startTime);
                break;
            case 4:
                showResult(fragment, fragment.tvPush, fragment.tvPushDelay,
                        fragment.isPushServerActive, fragment.endPush - fragment.startPush);
                break;
            default:
                return false;
        }
        // Counts messages, not distinct checks, so a repeated what also counts. The equality test
        // starts the speed check on exactly the fourth result and never again.
        fragment.checkCount++;
        if (fragment.checkCount == 4) {
            fragment.checkNetworkSpeed();
        }
        return false;
    }

    /**
     * Shows one check's result: "normal" in black with its delay, or "abnormal" in red. The Home
     * tab's NetworkCheckHandler shows its checks the same way.
     */
    public static void showResult(Fragment fragment, TextView status, TextView delay, boolean active, long delayMillis) {
        // An inactive check leaves the delay view's text as it was.
        if (active) {
            status.setText(fragment.getString(R.string.normal));
            status.setTextColor(ContextCompat.getColor(fragment.getActivity(), R.color.black));
            delay.setText(String.valueOf(delayMillis) + "ms");
        } else {
            status.setText(fragment.getString(R.string.abnormal));
            status.setTextColor(ContextCompat.getColor(fragment.getActivity(), R.color.red));
        }
    }
}
