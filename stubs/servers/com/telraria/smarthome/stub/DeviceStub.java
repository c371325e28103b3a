/*
 * Stand-in for a doorbell / peephole device (not the device's firmware): a plain MQTT client that
 * connects to the broker with the device serial as client id, publishes state, info and picture
 * frames laid out the way the app's cmdFormat classes parse them, and answers each command frame the
 * app publishes on <sn>/cmd with an ACK frame on <sn>/state. The talk-back sound the app sends on
 * <sn>/AudioAPP is kept as received bytes.
 *
 * Frame: 0x5B, 4-byte big-endian seconds, 0x5D, 6-byte MAC, 4-byte big-endian content length with
 * bit 31 set (checksum present), 2-byte checksum (low 16 bits of the sum of every other byte), then
 * blocks of type(2) cmd(2) len(2) payload: BB 00 for commands, AA 00 for ACKs, DD 00 for info
 * reports. ACKs carry the MAC of the command they answer; reports carry the broadcast MAC FF*6.
 *
 * Run alone: java -cp <test classpath> com.telraria.smarthome.stub.DeviceStub tcp://127.0.0.1:1883 B0000001
 */
package com.telraria.smarthome.stub;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class DeviceStub implements MqttCallback, AutoCloseable {

    public static final byte[] BROADCAST_MAC = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};

    public final String sn;
    private final MqttClient client;
    private final LinkedBlockingQueue<byte[]> commands = new LinkedBlockingQueue<byte[]>();
    private final LinkedBlockingQueue<byte[]> audio = new LinkedBlockingQueue<byte[]>();

    public String firmwareVersion = "1.0.0";
    public boolean answerCommands = true;

    public DeviceStub(String brokerUri, String sn) throws MqttException {
        this.sn = sn;
        this.client = new MqttClient(brokerUri, sn, new MemoryPersistence());
    }

    public DeviceStub start() throws MqttException {
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        options.setConnectionTimeout(10);
        client.setCallback(this);
        client.connect(options);
        client.subscribe(sn + "/cmd", 0);
        client.subscribe(sn + "/AudioAPP", 0);
        return this;
    }

    /** Next piece of the app's talk-back sound (PCM on <sn>/AudioAPP), or null after the timeout. */
    public byte[] awaitAudio(long timeoutMillis) throws InterruptedException {
        return audio.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    /** Next command frame the app published on <sn>/cmd, or null after the timeout. */
    public byte[] awaitCommand(long timeoutMillis) throws InterruptedException {
        return commands.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    // ---- frames ----------------------------------------------------------------------------

    /** A whole frame: header for the given MAC and time, then the given content blocks. */
    public static byte[] frame(byte[] mac, int seconds, byte[] content) {
        byte[] f = new byte[18 + content.length];
        f[0] = 0x5B;
        f[1] = (byte) (seconds >> 24);
        f[2] = (byte) (seconds >> 16);
        f[3] = (byte) (seconds >> 8);
        f[4] = (byte) seconds;
        f[5] = 0x5D;
        System.arraycopy(mac, 0, f, 6, 6);
        int len = content.length;
        f[12] = (byte) ((len >> 24) | 0x80);
        f[13] = (byte) (len >> 16);
        f[14] = (byte) (len >> 8);
        f[15] = (byte) len;
        System.arraycopy(content, 0, f, 18, content.length);
        int sum = checksum(f);
        f[16] = (byte) (sum >> 8);
        f[17] = (byte) sum;
        return f;
    }

    /** Low 16 bits of the sum of every byte except the two checksum bytes (16 and 17). */
    public static int checksum(byte[] f) {
        int total = 0;
        for (int i = 0; i < f.length; i++) {
            if (i != 16 && i != 17) {
                total += f[i] & 0xFF;
            }
        }
        return total & 0xFFFF;
    }

    /** One content block: kind (0xBB command, 0xAA ACK, 0xDD info), 00, cmd(2), len(2), payload. */
    public static byte[] block(int kind, int cmd, byte[] payload) {
        byte[] b = new byte[6 + payload.length];
        b[0] = (byte) kind;
        b[1] = 0;
        b[2] = (byte) (cmd >> 8);
        b[3] = (byte) cmd;
        b[4] = (byte) (payload.length >> 8);
        b[5] = (byte) payload.length;
        System.arraycopy(payload, 0, b, 6, payload.length);
        return b;
    }

    /** Checks header, length and checksum of a received frame. */
    public static boolean isValidFrame(byte[] f) {
        if (f == null || f.length < 18 || f[0] != 0x5B || f[5] != 0x5D) {
            return false;
        }
        int len = ((f[12] & 0x7F) << 24) | ((f[13] & 0xFF) << 16) | ((f[14] & 0xFF) << 8) | (f[15] & 0xFF);
        if (len != f.length - 18) {
            return false;
        }
        if ((f[12] & 0x80) != 0) {
            int sum = checksum(f);
            return (f[16] & 0xFF) == ((sum >> 8) & 0xFF) && (f[17] & 0xFF) == (sum & 0xFF);
        }
        return true;
    }

    /** Command code (bytes 20-21) of a command frame. */
    public static int commandOf(byte[] f) {
        return ((f[20] & 0xFF) << 8) | (f[21] & 0xFF);
    }

    /** Payload of the first content block of a frame. */
    public static byte[] payloadOf(byte[] f) {
        int len = ((f[22] & 0xFF) << 8) | (f[23] & 0xFF);
        return Arrays.copyOfRange(f, 24, 24 + len);
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    // ---- what the device sends -------------------------------------------------------------

    /** Battery and RSSI report on <sn>/info (DD 00 00 01, JSON battery_cap / wifi_rssi). */
    public void publishInfo(int battery, int rssi) throws MqttException {
        String json = "{\"battery_cap\":" + battery + ",\"wifi_rssi\":" + rssi + "}";
        byte[] f = frame(BROADCAST_MAC, now(), block(0xDD, 0x01, json.getBytes(StandardCharsets.UTF_8)));
        client.publish(sn + "/info", f, 0, false);
    }

    /** An ACK frame of the given command code on <sn>/state. */
    public void publishState(byte[] mac, int cmd, byte[] payload) throws MqttException {
        client.publish(sn + "/state", frame(mac, now(), block(0xAA, cmd, payload)), 0, false);
    }

    /**
     * A picture on <sn>/picture: 0x5B, 4-byte big-endian seconds, the event byte (']' guest, '1'
     * motion, 'F' door, '7' monitor), then the JPEG data or a 2-byte marker.
     */
    public void publishPicture(long epochSeconds, char event, byte[] data, boolean retained) throws MqttException {
        byte[] p = new byte[6 + data.length];
        p[0] = 0x5B;
        p[1] = (byte) (epochSeconds >> 24);
        p[2] = (byte) (epochSeconds >> 16);
        p[3] = (byte) (epochSeconds >> 8);
        p[4] = (byte) epochSeconds;
        p[5] = (byte) event;
        System.arraycopy(data, 0, p, 6, data.length);
        client.publish(sn + "/picture", p, 1, retained);
    }

    /** One MJPEG video frame on <sn>/video. */
    public void publishVideo(byte[] jpegFrame) throws MqttException {
        client.publish(sn + "/video", jpegFrame, 0, false);
    }

    /** 16-bit little-endian PCM on <sn>/AudioDev. */
    public void publishAudio(byte[] pcm) throws MqttException {
        client.publish(sn + "/AudioDev", pcm, 0, false);
    }

    /** A small JPEG-looking picture: SOI marker, some bytes, EOI marker. */
    public static byte[] jpeg(int size) {
        byte[] j = new byte[Math.max(size, 4)];
        j[0] = (byte) 0xFF;
        j[1] = (byte) 0xD8;
        for (int i = 2; i < j.length - 2; i++) {
            j[i] = (byte) (i * 7);
        }
        j[j.length - 2] = (byte) 0xFF;
        j[j.length - 1] = (byte) 0xD9;
        return j;
    }

    /** The ACK payload this device gives for a command. */
    public byte[] answerFor(int cmd, byte[] payload) {
        switch (cmd) {
            case 0x01: // read device info
                return ("{\"ver\":\"" + firmwareVersion + "\",\"date\":\"2026-01-01\",\"ssid\":\"stub\",\"passwd\":\"\","
                        + "\"mac_addr\":\"020000000001\",\"ip_addr\":\"127.0.0.1\"}").getBytes(StandardCharsets.UTF_8);
            case 0x03: // OTA: command accepted
                return "{\"result\":0}".getBytes(StandardCharsets.UTF_8);
            case 0x05: // NAT info of a device on this machine
                return ("{\"NATInfo\":{\"NATType\":0,\"NATPort\":0,\"NATIP\":\"127.0.0.1\",\"NetMask\":\"255.0.0.0\","
                        + "\"localPort\":0,\"localIp\":\"127.0.0.1\",\"MAC\":\"020000000001\",\"networkType\":1}}")
                        .getBytes(StandardCharsets.UTF_8);
            case 0x81: // keep streaming: video goes through the broker on <sn>/video
                return new byte[]{1};
            default: // 0 = done
                return new byte[]{0};
        }
    }

    // ---- MqttCallback ----------------------------------------------------------------------

    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        byte[] f = message.getPayload();
        if (topic.equals(sn + "/AudioAPP")) {
            audio.add(f);
            return;
        }
        if (!topic.equals(sn + "/cmd") || !isValidFrame(f) || f.length < 24) {
            return;
        }
        commands.add(f);
        if (answerCommands && (f[18] & 0xFF) == 0xBB) {
            final byte[] mac = Arrays.copyOfRange(f, 6, 12);
            final int cmd = commandOf(f);
            final byte[] answer = answerFor(cmd, payloadOf(f));
            // Published off the callback thread: Paho does not allow a blocking publish inside it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        publishState(mac, cmd, answer);
                    } catch (MqttException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    @Override
    public void close() throws MqttException {
        if (client.isConnected()) {
            client.disconnect(1000);
        }
        client.close();
    }

    public static void main(String[] args) throws Exception {
        String broker = args.length > 0 ? args[0] : "tcp://127.0.0.1:1883";
        String sn = args.length > 1 ? args[1] : "B0000001";
        DeviceStub device = new DeviceStub(broker, sn).start();
        device.publishInfo(80, -50);
        System.out.println("device " + sn + " on " + broker + ": answering " + sn + "/cmd (Ctrl-C to stop)");
        Thread.sleep(Long.MAX_VALUE);
    }
}
