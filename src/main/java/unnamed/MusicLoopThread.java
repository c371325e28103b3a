package unnamed;

import com.telraria.smarthome.ui.activity.DoorViewActivity;

/**
 * Rings again after MUSIC_LOOPING_INTERVAL_TIME: message 5 (MUSIC_LOOPING) plays the door-view
 * alarm once more while the visit goes on.
 */
public class MusicLoopThread extends Thread {
    public final DoorViewActivity activity;

    public MusicLoopThread(DoorViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(activity.MUSIC_LOOPING_INTERVAL_TIME);
        } catch (InterruptedException e) {
            return;
        }
        activity.mHandler.sendEmptyMessage(DoorViewActivity.MUSIC_LOOPING);
    }
}
