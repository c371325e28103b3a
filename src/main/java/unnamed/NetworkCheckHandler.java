/*
 * Shows the four server-check results of a HomeNetworkCheckFragment as messages arrive. Message
 * codes 1 to 4 select the manage-server, access, timer and push rows. For each row the handler
 * passes its two text views, its active flag and its elapsed time (end field minus start field) to
 * CheckResultHandlerCallback.showResult. Each handled code increments the fragment's checkCount,
 * and the speed test starts when that count becomes exactly 4.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.telraria.smarthome.ui.fragment.HomeNetworkCheckFragment;

public class NetworkCheckHandler implements Handler.Callback {
    public final HomeNetworkCheckFragment fragment;

    public NetworkCheckHandler(HomeNetworkCheckFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Once the fragment is finished, messages are dropped without showing anything or
        // advancing checkCount.
        if (fragment.isFinish) {
            return false;
        }
        switch (msg.what) {
            case 1:
                CheckResultHandlerCallback.showResult(fragment, fragment.tvManageServer, fragment.tvManageServerDelay,
                        fragment.isManageServerActive, fragment.endManageServer - fragment.startManageServer);
                break;
            case 2:
                CheckResultHandlerCallback.showResult(fragment, fragment.tvAccess, fragment.tvAccessDelay,
                        fragment.isManageServerAccess, fragment.endManageServerAccess - fragment.startManageServerAccess);
                break;
            case 3:
                CheckResultHandlerCallback.showResult(fragment, fragment.tvTimer, fragment.tvTimerDelay,
                        fragment.isTimerServerActive, fragment.endTime - fragment.startTime);
                break;
            case 4:
                CheckResultHandlerCallback.showResult(fragment, fragment.tvPush, fragment.tvPushDelay,
                        fragment.isPushServerActive, fragment.endPush - fragment.startPush);
                break;
            default:
                // Unknown codes return early, so they never count toward the four checks.
                return false;
        }
        fragment.checkCount++;
        // The test is for equality, so checkNetworkSpeed runs once, when the fourth handled
        // message arrives, whichever codes the messages carried.
        if (fragment.checkCount == 4) {
            fragment.checkNetworkSpeed();
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }
}
