/*
 * Implements IDetailMessageDao on top of BaseDao for MessagePeepHoleDoorBell rows, which
 * MessageAbstractDao uses for detail messages. Each method casts the IDetailMessage it receives to
 * MessagePeepHoleDoorBell before handing it to BaseDao. Single-row methods return BaseDao's result
 * directly, while deleteMessages runs many single deletes on one thread connection.
 */
package com.telraria.smarthome.db;

import android.content.Context;

import com.j256.ormlite.support.DatabaseConnection;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.db.bean.IDetailMessage;
import com.telraria.smarthome.db.bean.MessagePeepHoleDoorBell;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;

public class MessagePeepHoleDoorBellDao extends BaseDao<MessagePeepHoleDoorBell> implements IDetailMessageDao {
    public static final String TAG = "MessagePeepHoleDoorBellDao";

    public MessagePeepHoleDoorBellDao(Context context) {
        super(context, MessagePeepHoleDoorBell.class);
    }

    @Override
    public int addMessage(IDetailMessage message) throws SQLException {
        // A message of any other IDetailMessage type fails with ClassCastException before it
        // reaches the database.
        return super.add((MessagePeepHoleDoorBell) message);
    }

    @Override
    public int deleteAllMessage() throws SQLException {
        return super.deleteAll();
    }

    @Override
    public int deleteMessage(IDetailMessage message) throws SQLException {
        return super.delete((MessagePeepHoleDoorBell) message);
    }

    /**
     * Deletes the given messages in one transaction.
     */
    @Override
    public int deleteMessages(Collection<? extends IDetailMessage> collection) throws SQLException {
        int count = 0;
        DatabaseConnection connection = null;
        try {
            // Every delete below runs on this one connection with auto-commit off, so on
            // SQLException none of them is committed.
            connection = dao.startThreadConnection();
            dao.setAutoCommit(connection, false);
            for (Iterator<? extends IDetailMessage> iterator = collection.iterator(); iterator
                    .hasNext();) {
                deleteMessage(iterator.next());
                // Counts the delete calls made, not the row counts that deleteMessage returns.
                count++;
            }
            dao.commit(connection);
        } catch (SQLException e) {
            Log.e(TAG, "delete messages failed");
            dao.rollBack(connection);
            e.printStackTrace();
            // Rethrown after the rollback so the caller sees the failure; the connection is still
            // released in finally.
            throw e;
        } finally {
            dao.endThreadConnection(connection);
        }
        return count;
    }

    @Override
    public int updateMessage(IDetailMessage message) throws SQLException {
        return super.update((MessagePeepHoleDoorBell) message);
    }

}
