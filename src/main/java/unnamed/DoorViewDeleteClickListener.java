/*
 * Dialog button handler that deletes the selected door-view messages, returns the activity to its
 * initial state and then notifies the adapter, so the list redraws after the data has changed.
 */
package unnamed;

import android.content.DialogInterface;

import com.telraria.smarthome.ui.activity.DoorViewMessageActivity;

public class DoorViewDeleteClickListener implements android.content.DialogInterface.OnClickListener {

    public final DoorViewMessageActivity activity;

    public DoorViewDeleteClickListener(DoorViewMessageActivity activity){
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which){
        activity.mDoorViewMessageListManager.deleteSelectedMessage();
        activity.setStateInit();
        activity.doorViewMessageAdapter.notifyDataSetChanged();
    }

}
