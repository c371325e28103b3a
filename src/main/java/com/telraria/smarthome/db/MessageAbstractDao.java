/*
 * Keeps the summary rows of messages (MessageAbstract) in one table and, for some device types,
 * passes detail-message work to a second DAO held in detailMessageDao. Methods that touch detail
 * rows first call initDetailMessageDao with a device type, which may replace that field, and then
 * act on the detail rows and the summary rows in a set order. Read, count and mark-as-read methods
 * work only on the summary table through BaseDao. They catch SQLException, log it and return an
 * empty list, zero, false or null, or nothing at all. The add, update and delete methods let the
 * exception reach the caller.
 */
package com.telraria.smarthome.db;

import android.content.Context;

import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.constant.EnumDeviceType;
import com.telraria.smarthome.db.bean.Deviceinfo;
import com.telraria.smarthome.db.bean.IDetailMessage;
import com.telraria.smarthome.db.bean.MessageAbstract;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MessageAbstractDao extends BaseDao<MessageAbstract> {
    private static final String TAG = "MessageAbstractDao";
    /**
     * Kept so initDetailMessageDao can build a detail DAO on the same context.
     */
    public Context context;
    /**
     * Null until initDetailMessageDao sees one of its listed device types; after that it holds the
     * last DAO built, and calls for other types leave it unchanged.
     */
    public IDetailMessageDao detailMessageDao;

    public MessageAbstractDao(Context context) {
        super(context, MessageAbstract.class);
        this.context = context;
        detailMessageDao = null;
    }

    /**
     * Switches on the enum's ordinal, so reordering the EnumDeviceType constants changes which
     * types match; each matching call builds a new MessagePeepHoleDoorBellDao.
     */
    private void initDetailMessageDao(EnumDeviceType type) {
        // only these device types keep their detail messages in MessagePeepHoleDoorBellDao
        switch (type.ordinal()) {
        case 0:
        case 4:
        case 7:
        case 8:
            detailMessageDao = new MessagePeepHoleDoorBellDao(context);
            break;
        }
    }

    /**
     * Takes the summary from the detail message and picks the detail DAO from the summary's device
     * type.
     */
    public void addMessage(IDetailMessage message) throws SQLException {
        MessageAbstract me = null;
        me = message.getMessageAbstract();
        initDetailMessageDao(me.getDevice().getDeviceType());
        // Null only while no listed type has been seen on this instance, since
        // initDetailMessageDao never clears the field; in that case nothing is written.
        if (detailMessageDao == null) {
            throw new SQLException("No detail message DAO for device type " + me.getDevice().getDeviceType());
        }
        // The summary is inserted or updated before the detail row, and no transaction spans the
        // pair, so a failure in the detail add leaves the summary stored.
        super.addOrUpdate(me);
        detailMessageDao.addMessage(message);
    }

    public long countOfTotalMessages() {
        long count = 0;
        try {
            // Zero is returned both for an empty table and when the count query fails.
            count = super.count();
        } catch (SQLException e) {
            Log.d(TAG, "9: " + e.toString());
            e.printStackTrace();
        }
        return count;
    }

    public long countOfUnreadMessages() {
        long count = 0;
        try {
            // Counts summary rows whose is_read column is false.
            count =  super.count("is_read", false);
        } catch (SQLException e) {
            Log.d(TAG, "7: " + e.toString());
            e.printStackTrace();
        }
        return count;
    }

    public void deleteAllMessage() throws SQLException {
        // For every device type the detail DAO is chosen again and its table cleared; each
        // matching type builds a fresh DAO over the same detail table, so that table may be
        // cleared more than once. Summaries are removed only after all of these calls succeed.
        for (EnumDeviceType type : EnumDeviceType.values()) {
            initDetailMessageDao(type);
            detailMessageDao.deleteAllMessage();
        }
        super.deleteAll();
    }

    public void deleteMessage(MessageAbstract message) throws SQLException {
        // Detail rows are deleted first, then the summary, through the inherited dao field.
        initDetailMessageDao(message.getDevice().getDeviceType());
        detailMessageDao.deleteMessages(message.getDetailMessages());
        dao.delete(message);
    }

    /**
     * Deletes the given messages together with their detail messages; the detail DAO
     * is chosen from the device type of the first message.
     *
     * @param collection
     *            messages to delete
     */
    public void deleteMessages(Collection<MessageAbstract> collection) throws SQLException {
        // An empty collection skips detail deletion and still passes the empty collection to
        // dao.delete.
        Iterator<MessageAbstract> iterator = collection.iterator();
        if (iterator.hasNext()) {
            MessageAbstract messageAbstract = iterator.next();
            initDetailMessageDao(messageAbstract.getDevice().getDeviceType());
            detailMessageDao.deleteMessages(messageAbstract.getDetailMessages());
        }
        // Later messages reuse the DAO chosen for the first one, whatever their own device type.
        while (iterator.hasNext()) {
            MessageAbstract messageAbstract = iterator.next();
            detailMessageDao.deleteMessages(messageAbstract.getDetailMessages());
        }
        // All summaries are deleted in one call, after the detail rows of every one of them.
        dao.delete(collection);
    }

    public List<MessageAbstract> getAllMessages() {
        List<MessageAbstract> messages = null;
        try {
            // On failure the caller gets an empty LinkedList in place of the query result.
            messages = super.getAll();
        } catch (SQLException e) {
            e.printStackTrace();
            messages = new LinkedList<MessageAbstract>();
        }

        return messages;
    }

    public List<MessageAbstract> getDeviceMessages(Deviceinfo device) {
        List<MessageAbstract> messages = null;
        try {
            // Matches summaries whose device_id equals device.getId().
            messages = super.get("device_id", device.getId());
        } catch (SQLException e) {
            Log.d(TAG, "5: " + e.toString());
            e.printStackTrace();
            messages = new LinkedList<MessageAbstract>();
        }
        return messages;
    }

    public List<MessageAbstract> getLatestMessages(long limit) {
        List<MessageAbstract> messages = null;
        try {
            // Passes id, the false flag and limit to the base query, then reverses the result in
            // place, so the caller gets the rows in the opposite order to the one the query
            // returns.
            messages = super.get("id", false, limit);
            Collections.reverse(messages);
        } catch (SQLException e) {
            Log.d(TAG, "1: " + e.toString());
            e.printStackTrace();
            messages = new LinkedList<MessageAbstract>();
        }
        return messages;
    }

    public MessageAbstract getMessageById(int id) {
        List<MessageAbstract> messages = null;
        try {
            // Returns the first matching summary, or null when none matches or the query fails.
            messages = super.get("id", id);
        } catch (SQLException e) {
            Log.d(TAG, "6: " + e.toString());
            e.printStackTrace();
        }
        if (messages == null || messages.size() == 0) {
            return null;
        }
        return messages.get(0);
    }

    public List<MessageAbstract> getMoreMessages(long maxId, long limit) {
        List<MessageAbstract> messages = null;
        try {
            // Same as getLatestMessages(limit) but with maxId also given to the base query to
            // bound the ids fetched.
            messages = super.get("id", false, maxId, limit);
            Collections.reverse(messages);
        } catch (SQLException e) {
            Log.d(TAG, "3: " + e.toString());
            e.printStackTrace();
            messages = new LinkedList<MessageAbstract>();
        }
        return messages;
    }

    public boolean isMessageAlreadyExist(Date now, String topic) {
        // A message counts as existing when a summary has both this arrived_time and this topic; a
        // query failure is logged and reported as false.
        Map<String, Object> fvs = new HashMap<String, Object>();
        fvs.put("arrived_time", now);
        fvs.put("topic", topic);
        try {
            if (super.get(fvs).size() > 0) {
                return true;
            }
        } catch (SQLException e) {
            Log.d(TAG, "13: " + e.toString());
            e.printStackTrace();
        }
        return false;
    }

    public void setAllMessageReaded() {
        try {
            // Sets is_read to true on every summary row; a failure is only logged.
            super.set("is_read", true);
        } catch (SQLException e) {
            Log.d(TAG, "11: " + e.toString());
            e.printStackTrace();
        }
    }

    public void updateMessage(MessageAbstract message) throws SQLException {
        // Updates only the summary row; its detail row is left untouched.
        dao.update(message);
    }

    public void updateMessage(IDetailMessage message) throws SQLException {
        // The detail row is updated before the summary, with no transaction spanning both.
        MessageAbstract me = message.getMessageAbstract();
        initDetailMessageDao(me.getDevice().getDeviceType());
        detailMessageDao.updateMessage(message);
        dao.update(me);
    }
    
    public long countOfTotalMessages(Deviceinfo device) {
        long count = 0;
        try {
            count = super.count("device_id", device.getId());
        } catch (SQLException e) {
            Log.d(TAG, "10: " + e.toString());
            e.printStackTrace();
        }
        return count;
    }

    public long countOfUnreadMessages(Deviceinfo device) {
        Map<String, Object> fvs = new HashMap<String, Object>();
        // Both field values go in one map and are passed together to the base count.
        fvs.put("device_id", device.getId());
        fvs.put("is_read", false);
        long count = 0;
        try {
            count = super.count(fvs);
        } catch (SQLException e) {
            Log.d(TAG, "8: " + e.toString());
            e.printStackTrace();
        }
        return count;
    }

    public void setAllMessageReaded(Deviceinfo device) {
        try {
            // Sets is_read to true only on rows whose device_id equals this device's id.
            super.set("is_read", true, "device_id", device.getId());
        } catch (SQLException e) {
            Log.d(TAG, "12: " + e.toString());
            e.printStackTrace();
        }
    }

    public void deleteAllMessage(Deviceinfo device) throws SQLException {
        // Unlike the other per-device methods, a query failure here is thrown to the caller; the
        // detail DAO comes from the device's type and is used for every message of that device.
        List<MessageAbstract> msgs = super.get("device_id", device.getId());
        initDetailMessageDao(device.getDeviceType());
        for (Iterator<MessageAbstract> iterator = msgs.iterator(); iterator.hasNext();) {
            MessageAbstract msg = iterator.next();
            detailMessageDao.deleteMessages(msg.getDetailMessages());
        }
        // Summaries are deleted only after the detail rows of each of them.
        dao.delete(msgs);
    }

    public List<MessageAbstract> getLatestMessages(Deviceinfo device, long limit) {
        List<MessageAbstract> messages = null;
        try {
            // Like getLatestMessages(limit) but restricted to this device_id; the result is also
            // reversed in place.
            messages = super.get("id", false, "device_id", device.getId(), limit);
            Collections.reverse(messages);
        } catch (SQLException e) {
            Log.d(TAG, "2: " + e.toString());
            e.printStackTrace();
            messages = new LinkedList<MessageAbstract>();
        }
        return messages;
    }

    public List<MessageAbstract> getMoreMessages(Deviceinfo device, long maxId, long limit) {
        List<MessageAbstract> messages = null;
        try {
            // Combines the device filter with the maxId bound; an empty LinkedList is returned on
            // failure.
            messages = super.get("id", false, "device_id", device.getId(), maxId, limit);
            Collections.reverse(messages);
        } catch (SQLException e) {
            Log.d(TAG, "4: " + e.toString());
            e.printStackTrace();
            messages = new LinkedList<MessageAbstract>();
        }
        return messages;
    }
}
