/*
 * Drives DeviceListManager through adding a doorbell, renaming it, updating its battery, signal
 * and work server, and then removing it. After each stage it reads the row back with a separate
 * DeviceinfoDao. An observer on DataBaseChangedSubject records each change as a "TABLE ACTION"
 * string. The finally block unregisters that observer so the shared subject does not carry it into
 * later tests.
 */
package com.telraria.smarthome.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telraria.smarthome.constant.EnumDeviceType;
import com.telraria.smarthome.db.DataLayerTestApp;
import com.telraria.smarthome.db.DeviceinfoDao;
import com.telraria.smarthome.db.bean.Deviceinfo;
import com.telraria.smarthome.observe.DataBaseChangedSubject;
import com.telraria.smarthome.observe.IDataBaseObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = DataLayerTestApp.class)
public class DeviceListManagerDataTest {

    /** ConfigSuccessFragment adds, DeviceFragment renames, HomeFragment removes. */
    @Test
    public void deviceAddedRenamedAndRemovedPersists() {
        final List<String> changes = new ArrayList<>();
        IDataBaseObserver observer = new IDataBaseObserver() {
            @Override
            public void onDataBaseChanged(DataBaseTable table, Action action) {
                changes.add(table + " " + action);
            }
        };
        DataBaseChangedSubject.getInstance().addObserver(observer);
        try {
            DeviceListManager manager = DeviceListManager.getInstance();
            // Loads the stored devices into the manager before the add.
            manager.updateDeviceList(null);
            manager.addDevice(new Deviceinfo("Front door", "B00000000001", EnumDeviceType.DOOR_BELL,
                    "127.0.0.1", 80, 1000L, "1.0", -50));
            DeviceinfoDao dao = new DeviceinfoDao(RuntimeEnvironment.getApplication());
            // A new DAO on the application reads the database directly, so these checks see the
            // stored row rather than the manager's list.
            Deviceinfo stored = dao.getDeviceBySn("B00000000001");
            assertEquals("Front door", stored.getDeviceName());
            assertEquals(EnumDeviceType.DOOR_BELL, stored.getDeviceType());
            // Devices added through addDevice are stored with the add-by-config flag set.
            assertTrue(stored.isAddByConfig());

            Deviceinfo renamed = manager.getDeviceBySn("B00000000001");
            renamed.setDeviceName("Back door");
            manager.updateDevice(renamed);
            // Battery 40 and signal -70 must both reach the stored row, as checked below.
            manager.setBatteryAndWifiSignalByDeviceId("B00000000001", 40, -70);
            manager.setWorkServerByDeviceId("B00000000001", "127.0.0.2");
            stored = dao.getDeviceBySn("B00000000001");
            assertEquals("Back door", stored.getDeviceName());
            assertEquals(40, stored.getBattery());
            assertEquals(-70, stored.getWifiSignal());
            assertEquals(1, manager.getDevicesByWorkServer("127.0.0.2").size());
            assertEquals("Back door", manager.getDeviceList().get(0).getDeviceName());

            manager.removeDevice(stored);
            assertNull(dao.getDeviceBySn("B00000000001"));
            assertEquals(0, manager.getDeviceCount());
            // a fresh load (app restart) sees the same table
            manager.updateDeviceList(null);
            assertEquals(0, manager.getDeviceList().size());
            // Only the second-to-last change is pinned to the delete, and on failure the message
            // prints the whole list.
            assertEquals(changes.toString(), "DEVICE DELETE", changes.get(changes.size() - 2));
            assertTrue(changes.contains("DEVICE INSERT"));
        } finally {
            DataBaseChangedSubject.getInstance().removeObserver(observer);
        }
    }
}
