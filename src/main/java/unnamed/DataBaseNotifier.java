/*
 * Runnable that passes one table and action pair, fixed when it is built, to each observer in the
 * subject's observerList, in list order, when it runs.
 */
package unnamed;

import com.telraria.smarthome.observe.DataBaseChangedSubject;
import com.telraria.smarthome.observe.IDataBaseObserver;

public class DataBaseNotifier implements Runnable {
    public final DataBaseChangedSubject subject;
    public final IDataBaseObserver.DataBaseTable table;
    public final IDataBaseObserver.Action action;

    public DataBaseNotifier(DataBaseChangedSubject subject, IDataBaseObserver.DataBaseTable table, IDataBaseObserver.Action action) {
        this.subject = subject;
        this.table = table;
        this.action = action;
    }

    @Override
    public void run() {
        for (IDataBaseObserver observer : subject.observerList) {
            observer.onDataBaseChanged(table, action);
        }
    }
}
