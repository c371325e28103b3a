/*
 * Replaces the manager's displayed message list with a new LinkedList copy of its prepared list,
 * then tells the adapter to redraw; later changes to the prepared list don't alter the displayed
 * one.
 */
package unnamed;

import android.widget.BaseAdapter;

import com.telraria.smarthome.manager.CloudMessageListManager;

import java.util.LinkedList;

public class MessageListRefresher implements Runnable {
    public final CloudMessageListManager listManager;
    public final BaseAdapter adapter;

    public MessageListRefresher(CloudMessageListManager listManager, BaseAdapter adapter) {
        this.listManager = listManager;
        this.adapter = adapter;
    }

    @Override
    public void run() {
        listManager.msgList = new LinkedList<>(listManager.msgListInAdvance);
        adapter.notifyDataSetChanged();
    }
}
