/*
 * Keeps the state behind a message list screen in a lazily created singleton. That state is a set
 * of selected message ids, a staging list filled and edited through MessageAbstractDao, and the
 * list an adapter shows; updateDataSet replaces the shown list with a copy of the staging list on
 * the main thread. A null deviceFilter means every device; otherwise most queries, counts and bulk
 * deletes are limited to that device. Inserts, updates and deletes go to the DAO first and then
 * notify the database-change observers for the MESSAGE table with the matching action. Selected
 * messages of certain device types can be exported: their recorded file is parsed into frames,
 * encoded as MP4 in the public camera folder, and offered to the media scanner.
 */
package com.telraria.smarthome.manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.BaseAdapter;

import com.telraria.smarthome.R;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.app.MainHandler;
import com.telraria.smarthome.common.ByteArrayUtils;
import com.telraria.smarthome.common.FileOps;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.db.MessageAbstractDao;
import com.telraria.smarthome.db.bean.Deviceinfo;
import com.telraria.smarthome.db.bean.IDetailMessage;
import com.telraria.smarthome.db.bean.MessageAbstract;
import com.telraria.smarthome.db.bean.MessagePeepHoleDoorBell;
import com.telraria.smarthome.image.SequenceEncoderMp4;
import com.telraria.smarthome.observe.DataBaseChangedSubject.DataBaseChangedSubjectHolder;
import com.telraria.smarthome.observe.IDataBaseObserver.Action;
import com.telraria.smarthome.observe.IDataBaseObserver.DataBaseTable;
import com.telraria.smarthome.ui.view.ProgressBarDailog.TaskProgress;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import unnamed.DataSetRefreshTask;

public class MessageListManager {
    public final String TAG = MessageListManager.class.getSimpleName();

    /**
     * Must stay above messageAbstractDao, because field initialisers run in order and the DAO is
     * built from this context.
     */
    public Context context = AppContext.mAppContext;
    public static MessageListManager instance;

    /**
     * Holds ids rather than objects, so a selection is matched by id against whatever objects
     * messageList holds after a refresh.
     */
    public HashSet<Integer> selectedMsgIdSet = new HashSet<Integer>();
    /**
     * The list the adapter reads. Only updateDataSet reassigns it, and always to a new copy of the
     * staging list, so edits to the staging list stay off screen until the next update.
     */
    public List<MessageAbstract> messageList = new LinkedList<MessageAbstract>();
    /**
     * Staging list that the loading, paging, delete and update methods change; it becomes visible
     * only when updateDataSet copies it.
     */
    public List<MessageAbstract> messageListInAdvance = new LinkedList<MessageAbstract>();
    public MessageAbstractDao messageAbstractDao = new MessageAbstractDao(context);
    /**
     * null selects the all-devices case. It is changed through setDeviceFilter or
     * getInstance(Deviceinfo).
     */
    public Deviceinfo deviceFilter = null;


    /**
     * Selects only the ids of the displayed list, not of the staging list or the database.
     */
    public synchronized void setAllMessageSelected() {
        for (MessageAbstract messageItem : messageList) {
            selectedMsgIdSet.add(messageItem.getId());
        }
    }

    public synchronized void setAllMessageUnselected() {
        selectedMsgIdSet.clear();
    }

    /**
     * Compares counts only, so two empty collections give true (0 == 0).
     */
    public boolean isAllMessageSelected() {
        return selectedMsgIdSet.size() == messageList.size();
    }

    public boolean isNoMessageSelected() {
        return selectedMsgIdSet.size() == 0;
    }

    public synchronized void setMessageSelectedState(MessageAbstract item, boolean state) {
        if (state == true) {
            selectedMsgIdSet.add(item.getId());
        } else {
            selectedMsgIdSet.remove(item.getId());
        }
    }

    public boolean isMessageSelected(MessageAbstract item) {
        return selectedMsgIdSet.contains(item.getId());
    }

    public int getSelectedMessageCount() {
        return selectedMsgIdSet.size();
    }

    /**
     * Runs a fresh DAO query for the current filter and touches neither in-memory list.
     */
    public List<MessageAbstract> getAllMessages() {
        if (isAllDeviceCase()) {
            return messageAbstractDao.getAllMessages();
        } else {
            return messageAbstractDao.getDeviceMessages(deviceFilter);
        }
    }

    /**
     * Counts over all devices whatever the current filter; use the overload below for one device.
     */
    public long getUnreadMessagesCount() {
        return messageAbstractDao.countOfUnreadMessages();
    }

    public long getUnreadMessagesCount(Deviceinfo device) {
        return messageAbstractDao.countOfUnreadMessages(device);
    }

    public long getTotalHMessageCount() {
        if (isAllDeviceCase()) {
            return messageAbstractDao.countOfTotalMessages();
        } else {
            return messageAbstractDao.countOfTotalMessages(deviceFilter);
        }
    }

    public boolean haveUnReadMessage() {
        long unReadCounter = getUnreadMessagesCount();

        return (unReadCounter > 0L);
    }

    /**
     * Replaces the staging list with the newest numOfItem rows for the current filter; the screen
     * changes only after updateDataSet.
     */
    public void getLatestMessages(long numOfItem) {
        if (isAllDeviceCase()) {
            messageListInAdvance = messageAbstractDao.getLatestMessages(numOfItem);
        } else {
            messageListInAdvance = messageAbstractDao.getLatestMessages(deviceFilter, numOfItem);
        }
    }

    /**
     * Pages older rows by using the staging size as the offset. For example, with 20 staged items
     * and numOfItem 10, it asks for up to 10 rows after the first 20, inserts them at the front of
     * the staging list and returns how many came back, so 0 means nothing is left.
     */
    public int getMoreMessageList(long numOfItem) {
        List<MessageAbstract> ret = null;

        if (isAllDeviceCase()) {
            ret = messageAbstractDao.getMoreMessages(messageListInAdvance.size(), numOfItem);
        } else {
            ret = messageAbstractDao.getMoreMessages(deviceFilter, messageListInAdvance.size(), numOfItem);
        }
        messageListInAdvance.addAll(0, ret);

        return ret.size();
    }

    public int getMessageListCount() {
        return messageList.size();
    }

    public List<MessageAbstract> getMessageList() {
        return messageList;
    }

    public MessageAbstract getMessage(int index) {
        return messageList.get(index);
    }

    public boolean isEmpty() {
        return getMessageList().size() == 0;
    }

    /**
     * Creates the instance at most once, checking again under the class lock; the device filter is
     * left as it is.
     */
    public static MessageListManager getInstance() {
        if (instance == null) {
            synchronized (MessageListManager.class) {
                if (instance == null) {
                    instance = new MessageListManager();
                }
            }
        }
        return instance;
    }

    /**
     * Overwrites the filter on every call, so passing null returns the singleton to the
     * all-devices case.
     */
    public static MessageListManager getInstance(Deviceinfo device) {
        if (instance == null) {
            synchronized (MessageListManager.class) {
                if (instance == null) {
                    instance = new MessageListManager();
                }
            }
        }

        instance.setDeviceFilter(device);

        return instance;
    }


    /**
     * On a thread without a Looper, myLooper() is null and equals() gives false, so such threads
     * count as background threads.
     */
    private boolean isMainThread() {
        Looper mainLooper = Looper.getMainLooper();
        Looper myLooper = Looper.myLooper();
        if (mainLooper.equals(myLooper)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * On the main thread it publishes a copy of the staging list and tells the adapter to redraw;
     * from any other thread the work is posted to MainHandler as a DataSetRefreshTask. A null
     * adapter returns early and leaves messageList unchanged.
     */
    public synchronized void updateDataSet(BaseAdapter adapter) {
        if (adapter == null) {
            Log.d(TAG, "adapter is null, do not update UI");
            return;
        }

        if (isMainThread()) {
            messageList = new LinkedList<MessageAbstract>(messageListInAdvance);
            adapter.notifyDataSetChanged();
        } else {
            MainHandler.getInstance().post(new DataSetRefreshTask(this, adapter));
        }
    }

    /**
     * Empties the staging list first, so the following update publishes an empty list.
     */
    public synchronized void clearListsAndUpdate(BaseAdapter adapter) {
        messageListInAdvance.clear();
        updateDataSet(adapter);
    }

    /**
     * Marks the rows read in the database only; items already in the staging list keep their read
     * flags.
     */
    public void setAllMessageReaded(Deviceinfo device) {
        synchronized (this) {
            messageAbstractDao.setAllMessageReaded(device);
            DataBaseChangedSubjectHolder.instance.notifyObserversDataBaseChanged(DataBaseTable.MESSAGE, Action.UPDATE);
        }
    }

    /**
     * Updates every row in the database and every staged item, so the next updateDataSet shows
     * them as read without a reload.
     */
    public synchronized void setAllMessageReaded() {
        messageAbstractDao.setAllMessageReaded();

        for (MessageAbstract item : messageListInAdvance) {
            item.setRead(true);
        }

        DataBaseChangedSubjectHolder.instance.notifyObserversDataBaseChanged(DataBaseTable.MESSAGE, Action.UPDATE);
    }

    /**
     * The local messageList is the database result for that device, not the field. Each row is
     * also removed from the staging list, and pictures are deleted because keepPicture is false.
     */
    public void deleteDeviceMessages(Deviceinfo delDeviceinfo) {
        List<MessageAbstract> messageList = messageAbstractDao.getDeviceMessages(delDeviceinfo);
        deleteMessages(messageList);
        DataBaseChangedSubjectHolder.instance.notifyObserversDataBaseChanged(DataBaseTable.MESSAGE, Action.DELETE);
    }

    private void deleteMessages(List<MessageAbstract> messageList) {
        if (messageList != null) {
            for (MessageAbstract message : messageList) {
                deleteMessage(message, false);
            }
        }
    }

    /**
     * A null taskProgress returns without deleting anything. Rows are removed newest first, one at
     * a time, with one progress step per row; a row that cannot be deleted ends the loop.
     */
    public void deleteAllMessages(boolean keepPicture, TaskProgress taskProgress) {
        if (taskProgress == null) {
            return;
        }

        // Cleared first, because every row it could hold is about to be deleted.
        messageListInAdvance.clear();

        if (isAllDeviceCase()) {
            List<MessageAbstract> messages = null;
            // Always takes the single newest remaining row, so each pass moves on once the
            // previous row is gone. A failed delete breaks out, since otherwise the same row would
            // come back forever.
            while ((messages = messageAbstractDao.getLatestMessages(1)).size() > 0) {
                if (!deleteMessageFileAndDb(messages.get(0), keepPicture)) {
                    break;
                }
                taskProgress.setCurrentProgressValueAddOne();
            }

            // Only in the all-devices case, and unless pictures are kept, is the whole capture
            // directory emptied afterwards.
            try {
                AppConfig appConfig = AppConfig.getAppConfig(context);
                String capturePath = appConfig.getPicPath();
                if (!keepPicture) {
                    FileOps.delAllFile(capturePath);
                }
            } catch (Exception ex) {
                Log.d(TAG, ex.toString());
                ex.printStackTrace();
            }
        } else {
            List<MessageAbstract> messages = null;
            while ((messages = messageAbstractDao.getLatestMessages(deviceFilter, 1)).size() > 0) {
                if (!deleteMessageFileAndDb(messages.get(0), keepPicture)) {
                    break;
                }
                taskProgress.setCurrentProgressValueAddOne();
            }
        }

        // Sent even when a failed row stopped the loop early, so observers reload whatever is
        // left.
        DataBaseChangedSubjectHolder.instance.notifyObserversDataBaseChanged(DataBaseTable.MESSAGE, Action.DELETE);
    }

    /**
     * Walks the displayed list. deleteMessage removes rows from the staging list, not from this
     * one, so the iteration itself is not disturbed. The final clear also drops ids that match no
     * displayed message.
     */
    public synchronized void deleteAllSelectedMessages() {
        for (MessageAbstract message : messageList) {
            if (selectedMsgIdSet.contains(message.getId())) {
                selectedMsgIdSet.remove(message.getId());
                deleteMessage(message, false);
            }
        }

        setAllMessageUnselected();

        DataBaseChangedSubjectHolder.instance.notifyObserversDataBaseChanged(DataBaseTable.MESSAGE,
                Action.DELETE);
    }

    /**
     * id only chooses which pair of broadcast actions is sent, 1 or 2. Conversion runs on the
     * calling thread while the instance lock is held, and each matched id is removed from the
     * selection as it is handled.
     */
    public synchronized void downloadSelectedMessage(int id) {
        String resultFile = null;
        Intent intent = new Intent();

        for (MessageAbstract message : messageList) {
            if (selectedMsgIdSet.contains(message.getId())) {
                selectedMsgIdSet.remove(message.getId());

                // only these device types store a video
                int deviceType = message.getDevice().getDeviceType().ordinal();
                if (deviceType != 0 && deviceType != 4 && deviceType != 7 && deviceType != 8) {
                    continue;
                }
                MessagePeepHoleDoorBell messageDoorBell = message.getMessagePeepHoleDoorBell();
                resultFile = messageDoorBell.getVideoPath();
                if (resultFile != null) {
                    dataToMP4(resultFile, message.getDevice().getFeedId());
                }
            }
        }
        setAllMessageUnselected();
        // The choice depends on the video path of the last selected message of a qualifying type.
        // Any id other than 1 or 2 still sends an intent, with no action set.
        if (resultFile != null) {

            if (id == 1) {
                intent.setAction("DISMISS_WAIT4AWHILE1");
            } else if (id == 2) {
                intent.setAction("DISMISS_WAIT4AWHILE2");
            }
        } else {
            if (id == 1) {
                intent.setAction("MESSAGE_IS_NOT_VIDEO1");
            } else if (id == 2) {
                intent.setAction("MESSAGE_IS_NOT_VIDEO2");
            }
        }
        context.sendBroadcast(intent);
    }

    /**
     * Output name: for fn ending in /rec_12_3.dat and deviceid d1, filename is rec_12_3 and the
     * file becomes DCIM/Camera/d1_rec_12.mp4, with the text after the last underscore dropped.
     */
    public void dataToMP4(String fn, String deviceid) {
        long nowtime = System.currentTimeMillis();
        Canvas c = new Canvas();
        int front = 0;
        SequenceEncoderMp4 enc = null;
        int size = 0;
        String mark = null;
        RandomAccessFile fi = null;
        // Takes the text between the last slash and the first dot of the whole path.
        String filename = fn.substring(fn.lastIndexOf("/") + 1, fn.indexOf("."));
        String dirName = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM).getAbsolutePath();
        Log.d(TAG, dirName);
        dirName = dirName + File.separator + "Camera";

        // mkdir creates only the last directory level; the DCIM parent must already exist.
        File f = new File(dirName);
        if (!f.exists()) {
            f.mkdir();
        }
        if (!f.isDirectory()) {
            f.mkdir();
        }
        String videoName =
                dirName + File.separator + deviceid + "_"
                        + filename.substring(0, filename.lastIndexOf("_")) + ".mp4";
        try {
            enc = new SequenceEncoderMp4(new File(videoName));
            fi = new RandomAccessFile(fn, "r");
            boolean reading = true;
            // Each record: 2-byte prefix, 4-byte tag, 4-byte little-endian size, then the payload
            while (reading) {
                // The 2-byte prefix is skipped, so tag and size are read starting at front + 2.
                fi.seek(front + 2);
                byte[] deal = new byte[8];
                int no = fi.read(deal, 0, deal.length);
                // A read shorter than 8 bytes means the end of the file: the file is closed and
                // the flag cleared, so the loop stops after this pass.
                if (no < deal.length) {
                    fi.close();
                    reading = false;
                }
                mark = (new String(deal, 0, 4));
                // The mjpg and end tags carry no frame, so they fall through to the 10-byte step
                // at the bottom of the loop.
                if (mark.equals("mjpg")) {
                    Log.d(TAG, "[VIDEO]header mark");
                } else if (mark.equals("end ")) {
                    Log.d(TAG, "[VIDEO]end mark");
                } else if (mark.equals("00dc")) {
                    fi.seek(front);
                    byte[] lengths = new byte[2];
                    fi.read(lengths, 0, lengths.length);
                    ByteArrayUtils.byteArrayToInt(lengths, 0, lengths.length, true);
                    size = ByteArrayUtils.byteArrayToIntSmallEnd(deal, 4, 4);
                    // A size of zero or less, or one above 65536, is not read; only this record's
                    // 10-byte header is skipped.
                    if (size <= 0) {
                        front = front + 10;
                        continue;
                    } else if (size > 65536) {
                        Log.i(TAG, "[VIDEO]file is too large, size = " + size);
                        front = front + 10;
                        continue;
                    }
                    fi.seek(front + 10);
                    // The payload begins right after the 10-byte header and is decoded as one
                    // image.
                    byte[] bytes = new byte[size];
                    fi.read(bytes, 0, bytes.length);
                    Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bm == null) {
                        Log.d(TAG, "[VIDEO]decode bitmap failed");
                    } else {
                        // square frame, source image centred vertically
                        Bitmap bigBmp = Bitmap.createBitmap(bm.getWidth(), bm
                                .getWidth(), Bitmap.Config.ARGB_8888);
                        c = new Canvas(bigBmp);
                        // For a 640x480 frame the canvas is 640x640 and the image is drawn at y =
                        // (640 - 480) / 2 = 80. A frame taller than wide gets a negative offset
                        // and is cut at top and bottom.
                        c.drawBitmap(bm, 0, (bigBmp.getHeight() - bm.getHeight()) / 2,
                                null);
                        enc.encodeImage(bigBmp);
                    }
                    // Moves past header and payload: from front 0 with size 5000, the next record
                    // starts at 5010.
                    front = 10 + front;
                    front = front + size;
                    continue;
                } else {
                    // Unknown tags are stepped over using their own size field, or just their
                    // header when that size is not positive.
                    int desize = ByteArrayUtils.byteArrayToIntSmallEnd(deal, 4, 4);
                    Log.d(TAG, "[VIDEO]abnormal data, size=" + desize + "front="
                            + front + "," + deal[0] + "," + deal[1] + deal[2]
                            + "," + deal[3]);
                    if (desize <= 0) {
                        front = front + 10;
                        continue;
                    }
                    front = front + desize + 10;
                    continue;
                }
                front = front + 10;
            }
        } catch (IOException e) {
            e.printStackTrace();
            AppContext.showToastOnOtherThread(R.string.downloadMessageFail);
        } finally {
            if (fi != null) {
                try {
                    fi.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (enc != null) {
                try {
                    enc.finish();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        long now = System.currentTimeMillis();
        Log.d(TAG, "dataToMP4 spend:" + String.valueOf(now - nowtime) + "ms");

        // Asks the media scanner to index the output path. This is sent whether or not encoding
        // succeeded.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(videoName));
        intent.setData(uri);
        context.sendBroadcast(intent);
    }

    /**
     * A null message is ignored. A failed insert is only logged, and the list update and INSERT
     * notification still happen.
     */
    public synchronized void addNewMessage(IDetailMessage msg) {
        if (msg == null) {
            return;
        }
        try {
            messageAbstractDao.addMessage(msg);
        } catch (SQLException e) {
            Log.d(TAG, "5: " + e.toString());
            e.printStackTrace();
        }

        addNewMessageToList(msg);

        DataBaseChangedSubjectHolder.instance.notifyObserversDataBaseChanged(DataBaseTable.MESSAGE, Action.INSERT);
    }

    /**
     * Writes to the database only and leaves both lists untouched before notifying observers.
     */
    public void updateMessage(IDetailMessage msg) {
        try {
            messageAbstractDao.updateMessage(msg);
        } catch (SQLException e) {
            Log.d(TAG, "3: " + e.toString());
            e.printStackTrace();
        }
        DataBaseChangedSubjectHolder.instance.notifyObserversDataBaseChanged(DataBaseTable.MESSAGE, Action.UPDATE);
    }

    public void setMessageReaded(MessageAbstract message) {
        // The in-memory flag is set before the write and stays set even if the database update
        // fails.
        message.setRead(true);
        try {
            messageAbstractDao.updateMessage(message);
        } catch (SQLException e) {
            Log.d(TAG, "7: " + e.toString());
            e.printStackTrace();
        }
        DataBaseChangedSubjectHolder.instance.notifyObserversDataBaseChanged(DataBaseTable.MESSAGE, Action.UPDATE);
    }

    /**
     * For the listed types the video file is always removed, while the picture is removed only
     * when keepPicture is false; other types have no files to remove.
     */
    private void deleteFile(MessageAbstract message, boolean keepPicture) {
        // only these device types store a picture and a video
        int deviceType = message.getDevice().getDeviceType().ordinal();
        if (deviceType == 0 || deviceType == 4 || deviceType == 7 || deviceType == 8) {
            MessagePeepHoleDoorBell doorbellMessage = message.getMessagePeepHoleDoorBell();
            if (!keepPicture) {
                FileOps.deleteFile(doorbellMessage.getPicturePath());
            }
            FileOps.deleteFile(doorbellMessage.getVideoPath());
        }
    }

    /**
     * A null message is ignored. The staging list is searched with equals(), and the result of the
     * database delete is not used here.
     */
    private void deleteMessage(MessageAbstract message, boolean keepPicture) {
        if (message != null) {

            Log.i(TAG, "remove msg" + message.getId());

            messageListInAdvance.remove(message);

            deleteMessageFileAndDb(message, keepPicture);
        }
    }

    /**
     * Files are deleted before the row, and they stay deleted even if the row delete throws.
     * Returns false only on SQLException, which deleteAllMessages uses to stop its loop.
     */
    private boolean deleteMessageFileAndDb(MessageAbstract message, boolean keepPicture) {
        deleteFile(message, keepPicture);
        try {
            messageAbstractDao.deleteMessage(message);
            return true;
        } catch (SQLException e) {
            Log.d(TAG, "4: " + e.toString());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Removes database rows only; no picture or video files are deleted and the lists are not
     * changed.
     */
    private void deleteAllMessagesInDB() {
        if (isAllDeviceCase()) {
            try {
                messageAbstractDao.deleteAllMessage();
            } catch (SQLException e) {
                Log.d(TAG, "1: " + e.toString());
                e.printStackTrace();
            }
        } else {
            try {
                messageAbstractDao.deleteAllMessage(deviceFilter);
            } catch (SQLException e) {
                Log.d(TAG, "2: " + e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Settings' "clear messages": empties the staging list and deletes the messages of the current
     * filter (all devices when none) from the database.
     */
    public synchronized void clearHMessage() {
        messageListInAdvance.clear();
        deleteAllMessagesInDB();
        DataBaseChangedSubjectHolder.instance.notifyObserversDataBaseChanged(DataBaseTable.MESSAGE, Action.DELETE);
    }

    public void setDeviceFilter(Deviceinfo device) {
        deviceFilter = device;
    }

    /**
     * device must not be null, because equals() is called on it. With no filter set the result is
     * false.
     */
    public boolean isCurrentDeviceCase(final Deviceinfo device) {
        return device.equals(deviceFilter) ? true : false;
    }

    public boolean isAllDeviceCase() {
        return (deviceFilter == null) ? true : false;
    }

    public synchronized void updateNewestMessage(MessageAbstract message) {
        try {
            // A failed update is only logged; the staged copy is still replaced and observers are
            // still notified.
            messageAbstractDao.updateMessage(message);
        } catch (SQLException e) {
            Log.d(TAG, "6: " + e.toString());
            e.printStackTrace();
        }

        // 如果在列表中，把旧的message替换掉
        if (isAllDeviceCase() || isCurrentDeviceCase(message.getDevice())) {
            // Replaces the staging entry with the same id; a message not in the list is left out.
            for (int msgIndex = 0; msgIndex < messageListInAdvance.size(); msgIndex++) {
                if (messageListInAdvance.get(msgIndex).getId() == message.getId()) {
                    messageListInAdvance.set(msgIndex, message);
                    break;
                }
            }
        }

        DataBaseChangedSubjectHolder.instance.notifyObserversDataBaseChanged(DataBaseTable.MESSAGE, Action.UPDATE);
    }

    /**
     * Adds to the staging list only when the message belongs to the all-devices view or to the
     * filtered device.
     */
    private void addNewMessageToList(IDetailMessage msg) {
        Deviceinfo device = msg.getMessageAbstract().getDevice();

        if (isAllDeviceCase() || isCurrentDeviceCase(device)) {
            // The newest row is read without the device filter, so it is expected to be the
            // message just inserted by addNewMessage.
            messageListInAdvance.addAll(messageAbstractDao.getLatestMessages(1));
        }
    }

}
