/*
 * Captures a dispatcher, a list and a callback so that dispatcher.dispatch(list, callback) can run
 * later as a Runnable, with all three fixed when the task is built.
 */
package unnamed;

import java.util.List;

public class ListResultTask implements Runnable {

    public final ListResultDispatcher dispatcher;
    public final List               list;
    public final ListResultCallback callback;

    public ListResultTask(ListResultDispatcher dispatcher, List list, ListResultCallback callback) {
        this.dispatcher = dispatcher;
        this.list = list;
        this.callback = callback;
    }

	@Override
	public void run() {
        this.dispatcher.dispatch(this.list, this.callback);
	}
}
