/*
 * Keeps one process-wide list of database observers and tells each of them which table changed and
 * by what action. Called on the main looper's thread, it runs the observers at once in the order
 * they were added. Called from any other thread, it posts a DataBaseNotifier to MainHandler with
 * this subject, the table and the action, and returns before any observer runs. The holder class
 * builds the single instance the first time it is accessed.
 */
package com.telraria.smarthome.observe;

import android.os.Looper;

import com.telraria.smarthome.app.MainHandler;

import java.util.LinkedList;
import java.util.List;

import unnamed.DataBaseNotifier;

public class DataBaseChangedSubject {
    /**
     * Duplicates are allowed: an observer added twice is called twice, and removeObserver drops
     * only its first entry.
     */
    public List<IDataBaseObserver> observerList;

    public static DataBaseChangedSubject getInstance() {
        return DataBaseChangedSubjectHolder.instance;
    }

    private DataBaseChangedSubject() {
        observerList = new LinkedList<>();
    }

    public void addObserver(IDataBaseObserver observer) {
        observerList.add(observer);
    }

    public synchronized void notifyObserversDataBaseChanged(IDataBaseObserver.DataBaseTable table,
                                                            IDataBaseObserver.Action action) {
        // On a thread without a looper, Looper.myLooper() returns null, the comparison fails, and
        // the call takes the posting branch.
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            for (IDataBaseObserver observer : observerList) {
                observer.onDataBaseChanged(table, action);
            }
        } else {
            MainHandler.getInstance().post(new DataBaseNotifier(this, table, action));
        }
    }

    public void removeObserver(IDataBaseObserver observer) {
        observerList.remove(observer);
    }

    public static class DataBaseChangedSubjectHolder {
        public static final DataBaseChangedSubject instance = new DataBaseChangedSubject();
    }

    /** The same single instance under the other names callers use. */
    public static class SingletonHolder {
        /**
         * Both fields point at the holder's instance, so every accessor returns the same object.
         */
        public static final DataBaseChangedSubject INSTANCE = DataBaseChangedSubjectHolder.instance;
        public static final DataBaseChangedSubject instance = INSTANCE;
    }
}
