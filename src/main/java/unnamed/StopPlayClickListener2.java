/*
 * Click handler that stops playback in the door-view video activity each time its view is clicked.
 */
package unnamed;

import android.view.View;

import com.telraria.smarthome.ui.activity.DoorViewVideoPlayActivity;

public class StopPlayClickListener2 implements View.OnClickListener {
    public final DoorViewVideoPlayActivity activity;

    public StopPlayClickListener2(DoorViewVideoPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.stopPlay();
    }
}
