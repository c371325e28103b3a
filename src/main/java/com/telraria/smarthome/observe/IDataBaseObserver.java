/*
 * Callback naming the changed table, DEVICE or MESSAGE, and the INSERT, DELETE or UPDATE action.
 */
package com.telraria.smarthome.observe;

public interface IDataBaseObserver {
    enum Action {
        INSERT,
        DELETE,
        UPDATE
    }

    enum DataBaseTable {
        DEVICE,
        MESSAGE
    }

    void onDataBaseChanged(DataBaseTable table, Action action);
}
