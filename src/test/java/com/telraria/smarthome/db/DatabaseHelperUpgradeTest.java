/*
 * Checks the database upgrade to schema 14. Schema13Helper writes devices and legacy tb_message
 * rows into the same database file at an older version and closes it. MessageAbstractDao then
 * opens the file through the app's own helper, which runs the upgrade. The tests check which
 * legacy rows are copied, how their fields map onto MessageAbstract and its door-bell detail, and
 * that an upgrade from version 10 completes even when its folder cannot be listed.
 */
package com.telraria.smarthome.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.constant.EnumAlarmingEventType;
import com.telraria.smarthome.constant.EnumDeviceType;
import com.telraria.smarthome.db.bean.Deviceinfo;
import com.telraria.smarthome.db.bean.HMessage;
import com.telraria.smarthome.db.bean.MessageAbstract;
import com.telraria.smarthome.db.bean.MessagePeepHoleDoorBell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = DataLayerTestApp.class)
public class DatabaseHelperUpgradeTest {

    /** The database file as an app of schema 13 left it: devices and the legacy tb_message. */
    static class Schema13Helper extends OrmLiteSqliteOpenHelper {
        /**
         * Uses the app's database name with version 13, so the app's helper later opens this same
         * file and upgrades it.
         */
        Schema13Helper(Context context) {
            super(context, DatabaseHelper.TABLE_NAME, null, 13);
        }

        @Override
        public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
            // Only the two tables an app of schema 13 had: devices and the legacy messages.
            try {
                TableUtils.createTable(connectionSource, Deviceinfo.class);
                TableUtils.createTable(connectionSource, HMessage.class);
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        }
    }

    /**
     * Builds one legacy message. The clean flag also sets read, and the video stops 5000 ms after
     * the message time.
     */
    private static HMessage legacy(Deviceinfo device, long time, String picture, int alarmType, boolean clean) {
        HMessage m = new HMessage();
        m.topic = device.getFeedId() + "/picture";
        m.time = new Date(time);
        m.read = clean;
        m.device = device;
        m.payload = picture.getBytes();
        m.video_path = picture + ".data";
        m.video_stop_time = time + 5000;
        m.alarmType = alarmType;
        m.clean = clean;
        return m;
    }

    @Test
    public void upgradeFrom13CopiesLegacyMessagesAndDropsCleanedRows() throws SQLException {
        Context context = RuntimeEnvironment.getApplication();
        Schema13Helper old = new Schema13Helper(context);
        Dao<Deviceinfo, Integer> devices = old.getDao(Deviceinfo.class);
        Dao<HMessage, Integer> legacyMessages = old.getDao(HMessage.class);
        Deviceinfo bell = new Deviceinfo("Bell", "B00000000001", EnumDeviceType.DOOR_BELL, "127.0.0.1", 80, 0L, "1.0", -50);
        devices.create(bell);
        legacyMessages.create(legacy(bell, 1000L, "/pic/a.jpg", 0, false));
        legacyMessages.create(legacy(bell, 2000L, "/pic/b.jpg", EnumAlarmingEventType.DOOR_OPEN_EVENT.ordinal(), false));
        // The third row is cleaned, so the upgrade must leave it out, which leaves two copies.
        legacyMessages.create(legacy(bell, 3000L, "/pic/c.jpg", 0, true));
        // Closing the helper and clearing ORMLite's DAO cache keeps the DAO below from reusing
        // DAOs tied to the closed connection.
        old.close();
        DaoManager.clearCache();

        // the app starts with schema 14
        MessageAbstractDao dao = new MessageAbstractDao(context);
        // The first entry is the row timed 1000 ms and the second is the DOOR_OPEN row timed 2000
        // ms.
        List<MessageAbstract> copied = dao.getLatestMessages(10);
        assertEquals(2, copied.size());
        MessageAbstract first = copied.get(0);
        assertEquals("B00000000001/picture", first.getTopic());
        assertEquals(1000L, first.getTime().getTime());
        assertFalse(first.isRead());
        assertEquals("B00000000001", first.getDevice().getFeedId());
        MessagePeepHoleDoorBell detail = first.getMessagePeepHoleDoorBell();
        assertEquals("/pic/a.jpg", detail.getPicturePath());
        assertEquals("/pic/a.jpg.data", detail.getVideoPath());
        // The video starts at the message time, 1000, and ends at the legacy stop time, 1000 +
        // 5000 = 6000.
        assertEquals(1000L, detail.getVideoStartTime());
        assertEquals(6000L, detail.getVideoEndTime());
        assertEquals(EnumAlarmingEventType.DOOR_OPEN_EVENT,
                copied.get(1).getMessagePeepHoleDoorBell().getAlarmType());
        // Both copied rows were not cleaned, so both were stored with read false and count as
        // unread.
        assertTrue(dao.countOfUnreadMessages(first.getDevice()) == 2);
    }

    /** An app of schema 10 whose cfg folder cannot be listed (a plain file stands there) still opens. */
    @Test
    public void upgradeFrom10GoesOnWhenTheCfgFolderCannotBeListed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Schema13Helper old = new Schema13Helper(context);
        Deviceinfo bell = new Deviceinfo("Bell", "B00000000001", EnumDeviceType.DOOR_BELL, "127.0.0.1", 80, 0L, "1.0", -50);
        old.getDao(Deviceinfo.class).create(bell);
        old.getDao(HMessage.class).create(legacy(bell, 1000L, "/pic/a.jpg", 0, false));
        // Marks the file as version 10, so the app's helper runs the upgrade from 10.
        old.getWritableDatabase().setVersion(10);
        old.close();
        DaoManager.clearCache();
        // A plain file is placed at the app root path, so listing it as a folder fails.
        // createNewFile returning true shows nothing stood there before.
        File cfgRoot = new File(AppConfig.DEFAULT_APP_ROOT_PATH);
        cfgRoot.getParentFile().mkdirs();
        assertTrue(cfgRoot.createNewFile());

        // The upgrade still completes and copies the single legacy message.
        assertEquals(1, new MessageAbstractDao(context).getLatestMessages(10).size());
    }
}
