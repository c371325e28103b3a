package com.telraria.smarthome.stunservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.app.StartTestSupport;
import com.telraria.smarthome.db.DataLayerTestApp;
import com.telraria.smarthome.mqtt.MqttCallbackHandler;

import de.javawi.jstun.test.demo.StunServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import unnamed.JsonObject;

/**
 * Peer-to-peer: the NAT check and the phone's mapped address against JSTUN's STUN server
 * on 127.0.0.1:3478 (changed address 127.0.0.2:3479), and a UDP video stream reassembled by
 * ReceiveUDPThread into the records the live view draws.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataLayerTestApp.class)
public class P2pStunAndUdpStreamTest {

    @Test
    public void mappedAddressAsTheAppReportsItToTheDevice() throws Exception {
        StunServer server = new StunServer(3478, InetAddress.getByName("127.0.0.1"),
                3479, InetAddress.getByName("127.0.0.2"));
        server.start();
        try {
            AppConfig.setConfig_defaultStunServerURI("127.0.0.1");
            AppContext.NATType = 0;
            AppContext.NetInfo = null;
            // the NAT check (shown on the P2P info screen) finds the phone's own address first
            new GetNATTypeRunnable(AppContext.mAppContext).run();

            // The address check MqttMsgArrived runs before a live view: a plain Binding Request.
            new GetNetInfoRunnable().run();
            assertNotNull(AppContext.NetInfo);
            JsonObject nat = new JsonObject(new JsonObject(new String(AppContext.NetInfo, "UTF-8")).getString("NATInfo"));
            String local = AppContext.iaddress == null ? "127.0.0.1" : AppContext.iaddress.getHostAddress();
            assertEquals(local, AppContext.ExtraNetIp);
            assertEquals(AppContext.localPort, AppContext.ExtraNetPort);
            assertEquals(local, nat.getString("NATIP"));
            assertEquals(AppContext.ExtraNetPort, nat.getInt("NATPort"));
        } finally {
            server.stop();
        }
    }

    /** One datagram: frame id and segment (little-endian, top bit = last), then the bytes. */
    private static byte[] segment(int frame, int seg, boolean last, byte[] data, int from, int to) {
        byte[] d = new byte[4 + to - from];
        d[0] = (byte) frame;
        d[1] = (byte) (frame >> 8);
        d[2] = (byte) seg;
        d[3] = (byte) ((seg >> 8) | (last ? 0x80 : 0));
        System.arraycopy(data, from, d, 4, to - from);
        return d;
    }

    private static byte[] record(String tag, byte[] data) {
        return ByteBuffer.allocate(8 + data.length).order(ByteOrder.LITTLE_ENDIAN)
                .put(tag.getBytes()).putInt(data.length).put(data).array();
    }

    @Test
    public void udpStreamIsReassembledOutOfOrderAndOverLongFramesDropped() throws Exception {
        final ReceiveUDPThread receiver = startReceiver("M0000000P2P");
        InetAddress to = InetAddress.getByName("127.0.0.1");
        int port = receiver.socket.getLocalPort();
        byte[] header = record("mjpg", new byte[0]);
        byte[] frame = new byte[3000];
        for (int i = 0; i < frame.length; i++) {
            frame[i] = (byte) (i * 31);
        }
        byte[] big = record("00dc", frame);       // 3008 bytes: segments 0, 1, 2
        byte[] tooLong = new byte[65 * 1024];     // would need segment 64
        byte[] small = record("00dc", new byte[]{1, 2, 3});
        List<byte[]> datagrams = Arrays.asList(
                segment(0, 0, true, header, 0, 8),
                segment(1, 2, true, big, 2048, big.length),   // the last segment first
                segment(1, 0, false, big, 0, 1024),
                segment(1, 1, false, big, 1024, 2048),
                segment(2, 63, false, tooLong, 63 * 1024, 64 * 1024),
                segment(2, 64, true, tooLong, 64 * 1024, 65 * 1024),
                segment(3, 0, true, small, 0, small.length));
        try (DatagramSocket device = new DatagramSocket()) {
            for (byte[] d : datagrams) {
                device.send(new DatagramPacket(d, d.length, to, port));
                Thread.sleep(5);
            }
        }

        // Each reassembled record is appended to the video file after a 2-byte gap (as the live
        // view gets it through MSG_ARRIVED); the over-long frame 2 never completes.
        final int expected = 2 + header.length + 2 + big.length + 2 + small.length;
        StartTestSupport.waitUntil("three records", 5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MqttCallbackHandler.videoPath != null && new File(MqttCallbackHandler.videoPath).length() >= expected;
            }
        });
        Thread.sleep(100);
        byte[] file = Files.readAllBytes(new File(MqttCallbackHandler.videoPath).toPath());
        assertEquals(expected, file.length);
        assertArrayEquals(header, Arrays.copyOfRange(file, 2, 10));
        assertArrayEquals(big, Arrays.copyOfRange(file, 12, 12 + big.length));
        assertArrayEquals(small, Arrays.copyOfRange(file, 14 + big.length, file.length));
        assertTrue(AppContext.transmission_type, AppContext.transmission_type.startsWith("P"));

        // Leaving the live view closes the socket.
        closeReceiver(receiver, "M0000000P2P");
        assertFalse(receiver.isAlive());
    }

    /** A long stream: frame ids wrap to 0 while five frames that lost segments still wait. */
    @Test
    public void framesAfterTheIdWrapStillReachTheVideo() throws Exception {
        final ReceiveUDPThread receiver = startReceiver("M0000000WRP");
        byte[] header = record("mjpg", new byte[0]);
        byte[] small = record("00dc", new byte[]{1, 2, 3});
        try (DatagramSocket device = new DatagramSocket()) {
            for (int id = 65530; id <= 65536; id++) {
                byte[] d = id == 65530 ? segment(id, 0, true, header, 0, 8)
                        : id == 65536 ? segment(0, 0, true, small, 0, small.length)
                        : segment(id, 0, false, new byte[1024], 0, 1024);   // the rest of it is lost
                device.send(new DatagramPacket(d, d.length, InetAddress.getByName("127.0.0.1"), receiver.socket.getLocalPort()));
                Thread.sleep(5);
            }
        }
        StartTestSupport.waitUntil("frame 0 written", 5000, () -> MqttCallbackHandler.videoPath != null
                && new File(MqttCallbackHandler.videoPath).length() >= 2 + header.length + 2 + small.length);
        byte[] file = Files.readAllBytes(new File(MqttCallbackHandler.videoPath).toPath());
        assertArrayEquals(small, Arrays.copyOfRange(file, 12, file.length));
        closeReceiver(receiver, "M0000000WRP");
    }

    /** The live view's receiver for a device, with the video file not yet started. */
    private static ReceiveUDPThread startReceiver(String deviceId) throws Exception {
        new MqttCallbackHandler(RuntimeEnvironment.getApplication(), "p2p");
        MqttCallbackHandler.isRealTime = true;
        MqttCallbackHandler.isfirst = true;
        MqttCallbackHandler.videoPath = null;
        ReceiveUDPThread.isFirstPacket = true;
        final ReceiveUDPThread receiver = new ReceiveUDPThread(InetAddress.getByName("127.0.0.1"), 0, deviceId);
        receiver.start();
        StartTestSupport.waitUntil("socket bound", 5000, () -> receiver.socket != null && receiver.socket.isBound());
        return receiver;
    }

    /** Leaving the live view: the CLOSE_SOCKET broadcast ends the device's receiver. */
    private static void closeReceiver(final ReceiveUDPThread receiver, String deviceId) throws Exception {
        Intent close = new Intent("CLOSE_SOCKET");
        close.putExtra("deviceId", deviceId);
        RuntimeEnvironment.getApplication().sendBroadcast(close);
        StartTestSupport.waitUntil("receiver ended", 5000, () -> !receiver.isAlive());
    }
}
