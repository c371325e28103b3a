/*
 * Keeps one process-wide list of state-message observers and hands each received message to every
 * one of them, in the order they were added. Delivery is synchronous, on whatever thread calls
 * notifyObserversMessageReceived. There is no switch to the main thread. The holder class creates
 * the single instance, and SingletonHolder.INSTANCE returns it too.
 */
package com.telraria.smarthome.observe;

import android.os.Bundle;

import java.util.LinkedList;
import java.util.List;

public class StateMessageReceivedSubject {
    private List<IStateMessageObserver> observerList;

    public static StateMessageReceivedSubject getInstance() {
        return StateMessageReceivedSubjectHolder.instance;
    }

    private StateMessageReceivedSubject() {
        observerList = new LinkedList<>();
    }

    public void addObserver(IStateMessageObserver observer) {
        // Duplicates are not filtered, so an observer added twice receives each message twice.
        observerList.add(observer);
    }

    public void notifyObserversMessageReceived(int id,
                                               String sourceId, Bundle bundle) {
        // Observers must not add or remove observers from inside the callback; changing the
        // LinkedList during this loop makes the iterator throw ConcurrentModificationException.
        for (IStateMessageObserver observer : observerList) {
            observer.onStateMessageReceived(id, sourceId, bundle);
        }
    }

    public void removeObserver(IStateMessageObserver observer) {
        observerList.remove(observer);
    }

    public static class StateMessageReceivedSubjectHolder {
        public static final StateMessageReceivedSubject instance = new StateMessageReceivedSubject();
    }

    /** The same single instance under the other name callers use. */
    public static class SingletonHolder {
        public static final StateMessageReceivedSubject INSTANCE = StateMessageReceivedSubjectHolder.instance;
    }
}
