/*
 * Builds command frames with the door-bell format and feeds it device frames made by DeviceStub.
 * The frame layout is checked byte by byte: header bytes, sender MAC, a length field, a two-byte
 * checksum and the blocks. Parsed reports and ACKs are checked through what they change: the
 * device row in DeviceListManager, AppConfig client status, and the calls
 * StateMessageReceivedSubject makes to observers. The format singletons are reset before each test
 * so that they bind to the fresh application that DataLayerTestApp sets up.
 */
package com.telraria.smarthome.cmdFormat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.db.DataLayerTestApp;
import com.telraria.smarthome.db.bean.Deviceinfo;
import com.telraria.smarthome.manager.DeviceListManager;
import com.telraria.smarthome.mqtt.MqttAppSupport;
import com.telraria.smarthome.mqtt.MqttMsgArrived;
import com.telraria.smarthome.observe.IStateMessageObserver;
import com.telraria.smarthome.observe.StateMessageReceivedSubject;
import com.telraria.smarthome.stub.DeviceStub;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.JsonObject;
import unnamed.MqttConnection;

/**
 * Command frames the formats build and device frames they parse: header, length, checksum, MAC
 * check, and what a parsed report or ACK changes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataLayerTestApp.class)
public class MsgFormatFrameTest {
    /**
     * The sender MAC the format writes into bytes 6 to 11 of its commands. Frames addressed to it,
     * or to the broadcast MAC, pass isMsgValid.
     */
    private static final byte[] APP_MAC = {0x02, 0x00, 0x00, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3};

    private DoorBellMsgFormat doorBell;

    @Before
    public void setUp() {
        AppContext app = MqttAppSupport.app();
        PeepHoleMsgFormat._instance = null;
        DoorBellMsgFormat._instance = null;
        doorBell = DoorBellMsgFormat.getInstance(app);
    }

    @Test
    public void universalCommandHasHeaderLengthChecksumAndOurMac() {
        byte[] f = doorBell.GET_UNIVERSAL_SEND_MSG_FORMAT(BasicFormat.CMD_READ_DEVICE_INFO, null, null);

        // The 24 bytes are 18 bytes of header, MAC, length and checksum followed by a 6-byte
        // block.
        assertEquals(24, f.length);
        assertEquals(0x5B, f[0]);
        assertEquals(0x5D, f[5]);
        assertArrayEquals(APP_MAC, Arrays.copyOfRange(f, 6, 12));
        assertArrayEquals(new byte[]{(byte) 0x80, 0, 0, 6}, Arrays.copyOfRange(f, 12, 16));
        assertArrayEquals(new byte[]{(byte) 0xBB, 0, 0, 1, 0, 0}, Arrays.copyOfRange(f, 18, 24));
        // The checksum is stored high byte first at 16 and low byte at 17, and it is computed the
        // same way DeviceStub computes it.
        int sum = DeviceStub.checksum(f);
        assertEquals((byte) (sum >> 8), f[16]);
        assertEquals((byte) sum, f[17]);
        assertTrue(doorBell.isMsgValid(f));

        byte[] corrupt = f.clone();
        // Byte 21 was 1. Changing it leaves the stored checksum wrong, so the frame is rejected.
        corrupt[21] = 2;
        assertFalse(doorBell.isMsgValid(corrupt));
        // A correct frame addressed to a different MAC is rejected as well. Only our MAC or the
        // broadcast MAC is accepted.
        byte[] otherPhone = DeviceStub.frame(new byte[]{1, 2, 3, 4, 5, 6}, 1, DeviceStub.block(0xAA, 1, new byte[0]));
        assertFalse(doorBell.isMsgValid(otherPhone));
        byte[] broadcast = DeviceStub.frame(DeviceStub.BROADCAST_MAC, 1, DeviceStub.block(0xAA, 1, new byte[0]));
        assertTrue(doorBell.isMsgValid(broadcast));
    }

    @Test
    public void wifiConfigIsJsonWithItsUtf8ByteLength() throws Exception {
        // The Wi-Fi settings are read from these fields when the write-config command is built.
        doorBell.config_ssid = "Tür 5";
        doorBell.config_pwd = "secret";

        byte[] f = doorBell.GET_UNIVERSAL_SEND_MSG_FORMAT(BasicFormat.CMD_WRITE_DEVICE_CFG, null, null);

        // The two bytes at 22 and 23 hold the JSON length, big-endian. "Tür 5" is 5 characters but
        // 6 UTF-8 bytes, so the check only passes if the length counts bytes.
        int len = ((f[22] & 0xFF) << 8) | (f[23] & 0xFF);
        assertEquals(f.length - 24, len);
        JsonObject json = new JsonObject(new String(f, 24, len, StandardCharsets.UTF_8));
        assertEquals("Tür 5", json.getString("ssid"));
        assertEquals("secret", json.getString("passwd"));
        assertTrue(DeviceStub.isValidFrame(f));
    }

    @Test
    public void doorBellOwnCommandsKeepTheirCodeAndPayload() {
        // A door-bell command keeps its own code, 0x89, and its payload passes through unchanged.
        byte[] f = doorBell.GET_SEND_MSG_FORMAT(DoorBellMsgFormat.CMD_MOTION_DETECT, null, new byte[]{1, 0, 9});

        assertEquals(0x89, DeviceStub.commandOf(f));
        assertArrayEquals(new byte[]{1, 0, 9}, DeviceStub.payloadOf(f));
        assertTrue(DeviceStub.isValidFrame(f));
        // Peephole commands reach the parent's builder.
        byte[] stop = doorBell.GET_SEND_MSG_FORMAT(PeepHoleMsgFormat.CMD_STOP_STREAMING, null, null);
        assertEquals(0x82, DeviceStub.commandOf(stop));
    }

    @Test
    public void infoReportStoresBatteryAndRssiOnlyWhenInRange() {
        String sn = MqttAppSupport.newSerial("B");
        MqttAppSupport.addDevice(sn, 0);

        // A battery value of 101 is out of range, so the report is ignored and the battery stays
        // at -10, its value before any report. The second report is in range, so both battery and
        // RSSI are stored.
        doorBell.PARSE_REV_INFO_MSG(infoFrame(101, -40), sn);
        Deviceinfo d = DeviceListManager.getInstance().getDeviceBySn(sn);
        assertEquals(-10, d.getBattery());

        doorBell.PARSE_REV_INFO_MSG(infoFrame(64, -55), sn);
        d = DeviceListManager.getInstance().getDeviceBySn(sn);
        assertEquals(64, d.getBattery());
        assertEquals(-55, d.getWifiSignal());
    }

    @Test
    public void otaDoneAckUpdatesFirmwareAndReachesObservers() {
        String sn = MqttAppSupport.newSerial("B");
        MqttAppSupport.addDevice(sn, 0);
        final List<String> seen = new ArrayList<String>();
        IStateMessageObserver observer = new IStateMessageObserver() {
            @Override
            public void onStateMessageReceived(int id, String sourceId, Bundle bundle) {
                seen.add(id + " " + sourceId + " " + bundle.getInt("RESULT"));
            }
        };
        StateMessageReceivedSubject.getInstance().addObserver(observer);
        try {
            // An ACK block for the OTA state that carries result 2 and the new firmware version.
            byte[] ack = DeviceStub.frame(APP_MAC, 1, DeviceStub.block(0xAA, BasicFormat.STATE_OTA,
                    "{\"result\":2,\"version\":\"2.0.1\"}".getBytes(StandardCharsets.UTF_8)));

            // Only a phone whose client status for the device is 0 follows the update.
            doorBell.PARSE_REV_STATE_MSG(ack, sn);
            // The device has no client status yet, so the first parse reaches no observer.
            assertEquals("[]", seen.toString());
            AppConfig.getAppConfig(AppContext.mAppContext).setClientStatus(sn, 0);

            doorBell.PARSE_REV_STATE_MSG(ack, sn);

            // The observer gets id 3, the device serial and RESULT 2, and the stored firmware
            // becomes 2.0.1.
            assertEquals("[3 " + sn + " 2]", seen.toString());
            assertEquals("2.0.1", DeviceListManager.getInstance().getDeviceBySn(sn).getFirmwareVersion());
        } finally {
            // Removed in finally, so later tests do not keep this observer registered on the
            // shared subject.
            StateMessageReceivedSubject.getInstance().removeObserver(observer);
        }
    }

    @Test
    public void eachAckOfAFrameReachesObserversOnce() {
        String sn = MqttAppSupport.newSerial("B");
        MqttAppSupport.addDevice(sn, 0);
        final List<Integer> seen = new ArrayList<Integer>();
        IStateMessageObserver observer = new IStateMessageObserver() {
            @Override
            public void onStateMessageReceived(int id, String sourceId, Bundle bundle) {
                seen.add(id);
            }
        };
        StateMessageReceivedSubject.getInstance().addObserver(observer);
        try {
            // One frame whose content is the same start-monitor ACK block twice in a row. Each
            // block is parsed on its own, so the observer sees 0x88 twice and not once.
            byte[] ack = DeviceStub.block(0xAA, PeepHoleMsgFormat.CMD_START_MONITOR, new byte[]{0});
            byte[] content = new byte[2 * ack.length];
            System.arraycopy(ack, 0, content, 0, ack.length);
            System.arraycopy(ack, 0, content, ack.length, ack.length);

            doorBell.PARSE_REV_STATE_MSG(DeviceStub.frame(APP_MAC, 1, content), sn);

            assertEquals(Arrays.asList(0x88, 0x88), seen);
        } finally {
            StateMessageReceivedSubject.getInstance().removeObserver(observer);
        }
    }

    @Test
    public void infoReportGoesToTheParserOfTheSerialsDeviceType() {
        // MqttMsgArrived finds its connection by this handle, so a connection under that handle is
        // registered first. It is removed in finally so that later tests do not find it.
        String handle = "tcp://127.0.0.1:1883" + AppConfig.getClientId();
        AppContext.mMqttConnectionManager.getConnections().add(
                new MqttConnection(handle, AppConfig.getClientId(), "127.0.0.1", 1883, AppContext.mAppContext, null, false));
        MqttMsgArrived arrived = new MqttMsgArrived(AppContext.mAppContext, handle, Looper.getMainLooper());
        try {
            for (String prefix : new String[]{"B", "J", "H", "M"}) {
                String sn = MqttAppSupport.newSerial(prefix);
                MqttAppSupport.addDevice(sn, 0);
                // The message is built the way the MQTT callback hands it over, with the topic
                // "<serial>/info" in its data. handleMessage is then called directly instead of
                // going through the looper.
                Message msg = arrived.obtainMessage(MqttMsgArrived.MessageArrived, new MqttMessage(infoFrame(70, -60)));
                msg.getData().putString("topic", sn + "/info");

                arrived.handleMessage(msg);

                // Doorbells of every kind take info reports; a peephole (M) has no info parser.
                int expected = prefix.equals("M") ? -10 : 70;
                assertEquals(prefix, expected, DeviceListManager.getInstance().getDeviceBySn(sn).getBattery());
            }
        } finally {
            AppContext.mMqttConnectionManager.getConnections().remove(AppContext.mMqttConnectionManager.getConnection(handle));
        }
    }

    /**
     * The report goes to the broadcast MAC so it passes the MAC check. Its JSON goes in a 0xDD
     * block with battery_cap and wifi_rssi.
     */
    private static byte[] infoFrame(int battery, int rssi) {
        String json = "{\"battery_cap\":" + battery + ",\"wifi_rssi\":" + rssi + "}";
        return DeviceStub.frame(DeviceStub.BROADCAST_MAC, 1, DeviceStub.block(0xDD, 1, json.getBytes(StandardCharsets.UTF_8)));
    }
}
