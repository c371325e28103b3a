package unnamed;

import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;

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
        if (fragment.isFinish) {
            return false;
        }
        switch (msg.what) {
            case 1:
                if (fragment.isManageServerActive) {
                    fragment.tvManageServer.setText(fragment.getString(R.string.normal));
                    fragment.tvManageServer.setTextColor(ContextCompat.getColor(fragment.getActivity(), R.color.black));
                    fragment.tvManageServerDelay.setText(String.valueOf(fragment.endManageServer - fragment.startManageServer) + "ms");
                } else {
                    fragment.tvManageServer.setText(fragment.getString(R.string.abnormal));
                    fragment.tvManageServer.setTextColor(ContextCompat.getColor(fragment.getActivity(), R.color.red));
                }
                fragment.checkCount++;
                if (fragment.checkCount == 4) {
                    fragment.checkNetworkSpeed();
                }
                break;
            case 2:
                if (fragment.isWorkServerActive) {
                    fragment.tvWorkServer.setText(fragment.getString(R.string.normal));
                    fragment.tvWorkServer.setTextColor(ContextCompat.getColor(fragment.getActivity(), R.color.black));
                    fragment.tvWorkServerDelay.setText(String.valueOf(fragment.endWorkServer - fragment.startWorkServer) + "ms");
                } else {
                    fragment.tvWorkServer.setText(fragment.getString(R.string.abnormal));
                    fragment.tvWorkServer.setTextColor(ContextCompat.getColor(fragment.getActivity(), R.color.red));
                }
                fragment.checkCount++;
                if (fragment.checkCount == 4) {
                    fragment.checkNetworkSpeed();
                }
                break;
            case 3:
                if (fragment.isTimerServerActive) {
                    fragment.tvTimer.setText(fragment.getString(R.string.normal));
                    fragment.tvTimer.setTextColor(ContextCompat.getColor(fragment.getActivity(), R.color.black));
                    fragment.tvTimerDelay.setText(String.valueOf(fragment.endTime - fragment.startTime) + "ms");
                } else {
                    fragment.tvTimer.setText(fragment.getString(R.string.abnormal));
                    fragment.tvTimer.setTextColor(ContextCompat.getColor(fragment.getActivity(), R.color.red));
                }
                fragment.checkCount++;
                if (fragment.checkCount == 4) {
                    fragment.checkNetworkSpeed();
                }
                break;
            case 4:
                if (fragment.isPushServerActive) {
                    fragment.tvPush.setText(fragment.getString(R.string.normal));
                    fragment.tvPush.setTextColor(ContextCompat.getColor(fragment.getActivity(), R.color.black));
                    fragment.tvPushDelay.setText(String.valueOf(fragment.endPush - fragment.startPush) + "ms");
                } else {
                    fragment.tvPush.setText(fragment.getString(R.string.abnormal));
                    fragment.tvPush.setTextColor(ContextCompat.getColor(fragment.getActivity(), R.color.red));
                }
                fragment.checkCount++;
                if (fragment.checkCount == 4) {
                    fragment.checkNetworkSpeed();
                }
                break;
        }
        return false;
    }
}
