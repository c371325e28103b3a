/*
 * Click listener that stops playback in its VideoPlayerActivity, whatever view was clicked.
 */
package unnamed;

import android.view.View;

import com.telraria.smarthome.ui.activity.VideoPlayerActivity;

public class StopPlayClickListener implements View.OnClickListener
{
    public final VideoPlayerActivity activity;
    
    @Override
    public void onClick(final View view) {
        this.activity.stopPlay();
    }
    
    public StopPlayClickListener(final VideoPlayerActivity activity) {
        this.activity = activity;
    }
}
