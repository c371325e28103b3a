package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.telraria.smarthome.R;

/**
 * The "recording" dialog of push-to-talk in VideoPlayerActivity: shown while the talk button is
 * held, it shows the volume it is given and closes when the button is released.
 */
public class AudioRecordDialogManager {
    public final Context context;
    public Dialog dialog;
    public TextView volumeView;

    public AudioRecordDialogManager(Context context) {
        this.context = context;
    }

    public void showRecordingDialog() {
        if (dialog == null) {
            dialog = new Dialog(context);
            volumeView = new TextView(context);
            volumeView.setGravity(Gravity.CENTER);
            volumeView.setPadding(48, 48, 48, 48);
            dialog.setContentView(volumeView);
        }
        volumeView.setText(R.string.recording);
        dialog.show();
    }

    public void showVolume(String volume) {
        if (dialog != null && dialog.isShowing()) {
            volumeView.setText(context.getString(R.string.recording) + " " + volume);
        }
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
