/*
 * Tests MessageListManager on the database of DataLayerTestApp: storing doorbell presses, unread
 * counts, paging oldest-first lists, filtering by device, deleting rows with or without their
 * files, and exporting a selected video to MP4. setUp adds a doorbell and a peephole through
 * DeviceListManager and keeps the manager's copies. press builds each stored message, and an
 * ArrayAdapter is the target whenever the manager publishes its list. record writes the headers of
 * the video record file that the export reads.
 */
package com.telraria.smarthome.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.constant.EnumAlarmingEventType;
import com.telraria.smarthome.constant.EnumDeviceType;
import com.telraria.smarthome.db.DataLayerTestApp;
import com.telraria.smarthome.db.bean.Deviceinfo;
import com.telraria.smarthome.db.bean.MessageAbstract;
import com.telraria.smarthome.db.bean.MessagePeepHoleDoorBell;
import com.telraria.smarthome.observe.DataBaseChangedSubject;
import com.telraria.smarthome.observe.IDataBaseObserver;
import com.telraria.smarthome.ui.view.ProgressBarDailog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = DataLayerTestApp.class)
public class MessageListManagerDataTest {
    private Deviceinfo bell;
    private Deviceinfo peephole;
    /**
     * After updateDataSet or clearListsAndUpdate with this adapter, getters such as getMessage and
     * getMessageListCount read the published list.
     */
    private BaseAdapter adapter;

    @Before
    public void setUp() {
        DeviceListManager devices = DeviceListManager.getInstance();
        devices.addDevice(new Deviceinfo("Bell", "B00000000001", EnumDeviceType.DOOR_BELL,
                "127.0.0.1", 80, 0L, "1.0", -50));
        devices.addDevice(new Deviceinfo("Peephole", "M00000000002", EnumDeviceType.PEEP_HOLE,
                "127.0.0.1", 80, 0L, "1.0", -50));
        // Read back from the manager so the tests hold the instances it stores, not the ones
        // passed to addDevice.
        bell = devices.getDeviceBySn("B00000000001");
        peephole = devices.getDeviceBySn("M00000000002");
        adapter = new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), 0);
    }

    /** What MqttMsgArrived stores for a doorbell press. */
    private MessagePeepHoleDoorBell press(Deviceinfo device, long time, String picture, String video) {
        // The topic is the device's feed id plus "/picture", and the message starts unread.
        MessageAbstract messageAbstract = new MessageAbstract(device.getFeedId() + "/picture",
                new Date(time), false, device);
        // The video window runs from the press time to five seconds after it, as a guest event.
        return new MessagePeepHoleDoorBell(messageAbstract, picture, video, time, time + 5000,
                EnumAlarmingEventType.GUEST_EVENT);
    }

    private File file(String name) throws IOException {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // createNewFile returns false for an existing file, so each name can be created only once
        // per test.
        assertTrue(f.createNewFile());
        return f;
    }

    /** Doorbell press -> all-messages tab -> open (read) -> select and delete. */
    @Test
    public void newDoorbellMessageIsUnreadShownNewestAndCanBeReadAndDeleted() throws IOException {
        final List<String> changes = new ArrayList<>();
        IDataBaseObserver observer = new IDataBaseObserver() {
            @Override
            public void onDataBaseChanged(DataBaseTable table, Action action) {
                changes.add(table + " " + action);
            }
        };
        DataBaseChangedSubject.getInstance().addObserver(observer);
        try {
            MessageListManager messages = MessageListManager.getInstance(null);
            // The first press points at a picture that does not exist and has no video; it
            // survives the deletion below.
            messages.addNewMessage(press(bell, 1000L, "/nowhere/old.jpg", null));
            File picture = file("new.jpg");
            File video = file("new_1.data");
            messages.addNewMessage(press(bell, 2000L, picture.getPath(), video.getPath()));
            // Each addNewMessage raises exactly one MESSAGE INSERT.
            assertEquals("[MESSAGE INSERT, MESSAGE INSERT]", changes.toString());
            assertEquals(2, messages.getUnreadMessagesCount());
            assertEquals(2, messages.getUnreadMessagesCount(bell));
            assertTrue(messages.haveUnReadMessage());

            // AllMessageFragment: latest page, then the adapter's copy; the list reads oldest to
            // newest and the fragment scrolls to its last row, where the new message stands.
            messages.getLatestMessages(5);
            messages.updateDataSet(adapter);
            assertEquals(2, messages.getMessageListCount());
            // With two rows, index 1 is the 2000 press.
            MessageAbstract newest = messages.getMessage(1);
            assertEquals(2000L, newest.getTime().getTime());
            assertEquals(picture.getPath(), newest.getMessagePeepHoleDoorBell().getPicturePath());
            assertFalse(newest.isRead());

            // Opening the message marks it read, so unread drops from 2 to 1.
            messages.setMessageReaded(newest);
            assertEquals(1, messages.getUnreadMessagesCount());

            messages.setMessageSelectedState(newest, true);
            // Deleting the selected row also removes its picture and video files and clears the
            // selection, as the asserts below show.
            messages.deleteAllSelectedMessages();
            messages.updateDataSet(adapter);
            assertEquals(1, messages.getTotalHMessageCount());
            assertEquals(1000L, messages.getMessage(0).getTime().getTime());
            assertFalse(picture.exists());
            assertFalse(video.exists());
            assertTrue(messages.isNoMessageSelected());
            assertEquals("MESSAGE DELETE", changes.get(changes.size() - 1));
        } finally {
            DataBaseChangedSubject.getInstance().removeObserver(observer);
        }
    }

    /** Latest page, then older pages by pull-to-refresh until nothing is left. */
    @Test
    public void pagingStopsAtTheOldestMessage() {
        MessageListManager messages = MessageListManager.getInstance(null);
        // Times run from 1000 to 7000; even i goes to the doorbell (2000, 4000, 6000) and odd i to
        // the peephole.
        for (int i = 1; i <= 7; i++) {
            messages.addNewMessage(press(i % 2 == 0 ? bell : peephole, i * 1000L, "p" + i, null));
        }
        // Empties the manager's lists first so paging starts from nothing.
        messages.clearListsAndUpdate(adapter);
        messages.getLatestMessages(5);
        // The latest page takes 3000 to 7000; the next call returns how many older rows it found,
        // which is 2, and the one after that finds 0.
        assertEquals(2, messages.getMoreMessageList(5));
        assertEquals(0, messages.getMoreMessageList(5));
        messages.updateDataSet(adapter);
        assertEquals(7, messages.getMessageListCount());
        for (int i = 0; i < 7; i++) {
            // Merged pages keep ascending order, so index i holds (i + 1) * 1000.
            assertEquals((i + 1) * 1000L, messages.getMessage(i).getTime().getTime());
        }

        // one device's view pages over that device's rows only
        MessageListManager filtered = MessageListManager.getInstance(bell);
        filtered.clearListsAndUpdate(adapter);
        filtered.getLatestMessages(2);
        // The latest two are 4000 and 6000, which leaves 2000 for the next page.
        assertEquals(1, filtered.getMoreMessageList(2));
        filtered.updateDataSet(adapter);
        assertEquals(3, filtered.getMessageListCount());
        assertEquals(6000L, filtered.getMessage(2).getTime().getTime());
        assertEquals(3, filtered.getTotalHMessageCount());
    }

    /** HomeFragment's device removal deletes its messages only; Settings' clear empties all. */
    @Test
    public void deletingOneDevicesMessagesLeavesTheOthers() {
        MessageListManager messages = MessageListManager.getInstance(null);
        messages.addNewMessage(press(bell, 1000L, "b1", null));
        messages.addNewMessage(press(peephole, 2000L, "m1", null));
        messages.addNewMessage(press(bell, 3000L, "b2", null));

        // Removes both doorbell rows (1000 and 3000) and leaves the peephole's 2000 row unread.
        messages.deleteDeviceMessages(bell);
        assertEquals(1, messages.getTotalHMessageCount());
        assertEquals(0, messages.getUnreadMessagesCount(bell));
        assertEquals(1, messages.getUnreadMessagesCount(peephole));
        assertEquals("m1", messages.getAllMessages().get(0).getMessagePeepHoleDoorBell().getPicturePath());

        messages.setAllMessageReaded(peephole);
        assertEquals(0, messages.getUnreadMessagesCount());
        // Leaves no rows counted by the unfiltered manager.
        messages.clearHMessage();
        assertEquals(0, messages.getTotalHMessageCount());
    }

    /** Deleting all devices' messages with "keep pictures" leaves the pictures where they are. */
    @Test
    public void deletingAllMessagesKeepingPicturesKeepsThem() throws IOException {
        // Created in the folder that AppConfig.getPicPath names, making the parent folders first.
        File picture = new File(AppConfig.getAppConfig(RuntimeEnvironment.getApplication()).getPicPath(), "kept.jpg");
        picture.getParentFile().mkdirs();
        assertTrue(picture.createNewFile());
        MessageListManager messages = MessageListManager.getInstance(null);
        messages.addNewMessage(press(bell, 1000L, picture.getPath(), null));

        // Nothing runs in doInBackground; the object only collects the progress value that
        // deleteAllMessages reports.
        ProgressBarDailog.TaskProgress progress = new ProgressBarDailog.TaskProgress() {
            @Override
            public void doInBackground() {
            }
        };
        // true asks to keep pictures, so the file must still exist afterwards.
        messages.deleteAllMessages(true, progress);

        assertEquals(0, messages.getTotalHMessageCount());
        // With one stored message, the progress ends at 1.
        assertEquals(1, progress.getCurrentProgressValue());
        assertTrue(picture.exists());
    }

    /** MessageFragment gets its device as an intent extra and shows only that device's new rows. */
    @Test
    public void deviceFromIntentExtraFiltersNewMessages() {
        android.content.Intent intent = new android.content.Intent().putExtra("device_fragment_device", bell);
        android.os.Parcel parcel = android.os.Parcel.obtain();
        // Writing the intent to a Parcel and reading it back delivers the device the way another
        // component receives it, as a new object.
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        android.content.Intent received = android.content.Intent.CREATOR.createFromParcel(parcel);
        // Sets the class loader used to rebuild the Deviceinfo extra from the parcel.
        received.setExtrasClassLoader(Deviceinfo.class.getClassLoader());
        Deviceinfo copy = new Deviceinfo((Deviceinfo) received.getParcelableExtra("device_fragment_device"));
        assertEquals("Bell", copy.getDeviceName());
        assertEquals(EnumDeviceType.DOOR_BELL, copy.getDeviceType());

        MessageListManager messages = MessageListManager.getInstance(copy);
        // The manager holds a copy yet matches the original bell, and it rejects the peephole.
        assertTrue(messages.isCurrentDeviceCase(bell));
        assertFalse(messages.isCurrentDeviceCase(peephole));
        messages.addNewMessage(press(bell, 1000L, "b1", null));
        messages.addNewMessage(press(peephole, 2000L, "m1", null));
        // Of the two new rows, only the bell's enters the list and the count.
        messages.updateDataSet(adapter);
        assertEquals(1, messages.getMessageListCount());
        assertEquals("B00000000001", messages.getMessage(0).getDevice().getFeedId());
        assertEquals(1, messages.getTotalHMessageCount());
    }

    /** menu_download: the selected message's MJPEG record file becomes an MP4 in DCIM/Camera. */
    @Test
    public void selectedVideoIsSavedAsMp4() throws IOException {
        // A blank 32x32 image encoded as JPEG becomes the single frame of the record file.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(32, 32,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "jpg", jpeg);
        // where MqttMsgArrived writes the videos (no dot before the file name: dataToMP4 cuts the
        // name at the path's first dot)
        File folder = new File(com.telraria.smarthome.app.AppConfig.DEFAULT_SAVE_IMAGE_PATH);
        assertTrue(folder.mkdirs() || folder.isDirectory());
        File video = new File(folder, "B00000000001_1000_1.data");
        java.io.FileOutputStream out = new java.io.FileOutputStream(video);
        // The file is a "mjpg" header record of size 0, then one "00dc" record whose size is the
        // JPEG's length followed by the JPEG bytes, then an "end " record.
        out.write(record("mjpg", 0));
        out.write(record("00dc", jpeg.size()));
        out.write(jpeg.toByteArray());
        out.write(record("end ", 0));
        out.close();
        File dcim = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM);
        assertTrue(dcim.mkdirs() || dcim.isDirectory());

        MessageListManager messages = MessageListManager.getInstance(null);
        messages.addNewMessage(press(bell, 1000L, "p", video.getPath()));
        messages.updateDataSet(adapter);
        // Selects the only message, so downloadSelectedMessage has exactly one to export.
        messages.setAllMessageSelected();
        messages.downloadSelectedMessage(1);

        // The name is the serial, an underscore, then the data file name without "_1.data":
        // B00000000001_ plus B00000000001_1000.
        File mp4 = new File(dcim, "Camera/B00000000001_B00000000001_1000.mp4");
        assertTrue(mp4.getPath(), mp4.length() > 0);
        List<android.content.Intent> sent = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .getBroadcastIntents();
        List<String> actions = new ArrayList<>();
        for (android.content.Intent intent : sent) {
            actions.add(intent.getAction());
        }
        // Checks that the dismiss action appears among all broadcasts, not only as the last one.
        assertTrue(actions.toString(), actions.contains("DISMISS_WAIT4AWHILE1"));
    }

    /** 2-byte prefix, 4-byte tag, 4-byte little-endian payload size. */
    private static byte[] record(String tag, int size) {
        // Ten bytes, with the two prefix bytes left at zero.
        byte[] r = new byte[10];
        // tag must have at least four bytes in the default charset, or arraycopy throws.
        System.arraycopy(tag.getBytes(), 0, r, 2, 4);
        for (int i = 0; i < 4; i++) {
            // Byte i takes bits 8i to 8i+7, low byte first, so size 0x0102 gives 02 01 00 00.
            r[6 + i] = (byte) (size >> (8 * i));
        }
        return r;
    }
}
