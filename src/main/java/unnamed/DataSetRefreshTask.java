package unnamed;

import android.widget.BaseAdapter;

import com.telraria.smarthome.manager.MessageListManager;

import java.util.LinkedList;

/**
 * Posted to the main thread by MessageListManager.updateDataSet: copies the staging list into the
 * list the adapter shows, then tells the adapter.
 */
public class DataSetRefreshTask implements Runnable {
    public final MessageListManager listManager;
    public final BaseAdapter adapter;

    public DataSetRefreshTask(MessageListManager listManager, BaseAdapter adapter) {
        this.listManager = listManager;
        this.adapter = adapter;
    }

    @Override
    public void run() {
        listManager.messageList = new LinkedList<>(listManager.messageListInAdvance);
        adapter.notifyDataSetChanged();
    }
}
