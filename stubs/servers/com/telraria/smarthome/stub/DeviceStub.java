/*
 * Stand-in for a doorbell / peephole device (not the device's firmware): a plain MQTT client that
 * connects to the broker with the device serial as client id and plays the device. It keeps its
 * settings in memory and answers each command frame the app publishes on <sn>/cmd with an ACK frame
 * on <sn>/state, laid out the way the app's cmdFormat classes parse it and made from that state.
 * After "keep streaming" (129) it streams its camera picture as JPEG records ("00dc", 4-byte
 * little-endian size, JPEG) until "stop streaming" (130) or close(): over UDP to the address the app
 * reported with "NAT info" (5), in the segments ReceiveUDPThread joins, else on <sn>/video. Its
 * pictures are JPEGs drawn and encoded with javax.imageio. While the app listens (151 [1]), the
 * talk-back sound it receives on <sn>/AudioAPP is played back on <sn>/AudioDev as received.
 *
 * Frame: 0x5B, 4-byte big-endian seconds, 0x5D, 6-byte MAC, 4-byte big-endian content length with
 * bit 31 set (checksum present), 2-byte checksum (low 16 bits of the sum of every other byte), then
 * blocks of type(2) cmd(2) len(2) payload: BB 00 for commands, AA 00 for ACKs, DD 00 for info
 * reports. ACKs carry the MAC of the command they answer; reports carry the broadcast MAC FF*6.
 *
 * Run alone: java -cp <test classpath> com.telraria.smarthome.stub.DeviceStub tcp://127.0.0.1:1883 B0000001
 */
package com.telraria.smarthome.stub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class DeviceStub implements MqttCallback, AutoCloseable {

    public static final byte[] BROADCAST_MAC = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
    /** A "key":value pair of the app's JSON, at any depth; the value quoted or a bare number/word. */
    private static final Pattern JSON_PAIR = Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"([^\"]*)\"|(-?[\\w.]+))");

    public final String sn;
    /** This device's MAC, 12 hex digits made from its serial. */
    private final String mac;
    private final MqttClient client;
    private final DatagramSocket udp;
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private final LinkedBlockingQueue<byte[]> commands = new LinkedBlockingQueue<byte[]>();
    private final LinkedBlockingQueue<byte[]> audio = new LinkedBlockingQueue<byte[]>();

    /** The firmware's integer version code, which the app compares with the server's version_code. */
    public int firmwareVersion = 100;
    public boolean answerCommands = true;

    // ---- the device's state ----------------------------------------------------------------
    /** Wi-Fi (command 2) and the settings of command 134, as the app last sent them. */
    private final Map<String, String> settings = new ConcurrentHashMap<String, String>();
    /** Payloads of door open (133), monitor (135), motion detect (137) and regular monitor (138). */
    private final Map<Integer, byte[]> schedules = new LinkedHashMap<Integer, byte[]>();
    private volatile InetSocketAddress appAddress;
    private volatile boolean streaming, listening, lockOpen;
    private Thread stream;

    public DeviceStub(String brokerUri, String sn) throws MqttException, SocketException {
        this.sn = sn;
        this.mac = String.format("%012X", sn.hashCode() & 0xFFFFFFFFL);
        this.client = new MqttClient(brokerUri, sn, new MemoryPersistence());
        this.udp = new DatagramSocket();
        settings.put("videoResolution", "0");
        settings.put("videoFrameRate", "10");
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

    /** The "key":value pairs of the app's JSON payload (nested objects flattened). */
    private static Map<String, String> pairs(byte[] json) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        Matcher p = JSON_PAIR.matcher(new String(json, StandardCharsets.UTF_8));
        while (p.find()) {
            m.put(p.group(1), p.group(2) != null ? p.group(2) : p.group(3));
        }
        return m;
    }

    /** A record as the app stores and draws it: 4-char tag, 4-byte little-endian size, data. */
    private static byte[] record(String tag, int size, byte[] data) {
        return ByteBuffer.allocate(8 + data.length).order(ByteOrder.LITTLE_ENDIAN)
                .put(tag.getBytes(StandardCharsets.US_ASCII)).putInt(size).put(data).array();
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

    /**
     * What the camera sees now, as a JPEG of the set resolution (videoResolution 0: 320x240, 1:
     * 640x480): a door on a wall, with a bar along the bottom that grows with the seconds.
     */
    public byte[] picture() throws IOException {
        boolean large = "1".equals(settings.get("videoResolution"));
        int w = large ? 640 : 320;
        int h = large ? 480 : 240;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(70, 110, 160));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(120, 70, 30));
        g.fillRect(w / 3, h / 6, w / 3, h * 5 / 6);
        g.setColor(Color.YELLOW);
        g.fillRect(0, h - h / 20, (int) (System.currentTimeMillis() / 1000 % 60) * w / 60, h / 20);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** Streams records until 130 or close(): the header and frames over UDP, or frames on <sn>/video. */
    private void streamVideo() {
        int fps = Math.max(1, Integer.parseInt(settings.get("videoFrameRate")));
        InetSocketAddress to = appAddress;
        try {
            int id = 0;
            if (to != null) {
                send(to, id++, record("mjpg", fps, new byte[0]));
            }
            while (streaming) {
                byte[] jpeg = picture();
                byte[] r = record("00dc", jpeg.length, jpeg);
                if (to != null) {
                    send(to, id++ & 0xFFFF, r);
                } else {
                    client.publish(sn + "/video", r, 0, false);
                }
                Thread.sleep(1000 / fps);
            }
        } catch (Exception e) {
            streaming = false;
        }
    }

    /** One record as datagrams: frame id and segment (little-endian, top bit = last), then up to 1024 bytes. */
    private void send(InetSocketAddress to, int id, byte[] r) throws IOException {
        for (int seg = 0; seg * 1024 < r.length; seg++) {
            int n = Math.min(1024, r.length - seg * 1024);
            boolean last = (seg + 1) * 1024 >= r.length;
            byte[] d = new byte[4 + n];
            d[0] = (byte) id;
            d[1] = (byte) (id >> 8);
            d[2] = (byte) seg;
            d[3] = (byte) ((seg >> 8) | (last ? 0x80 : 0));
            System.arraycopy(r, seg * 1024, d, 4, n);
            udp.send(new DatagramPacket(d, d.length, to));
        }
    }

    /** The ACK payload for a command, after the command has changed the device's state; null: no ACK. */
    private synchronized byte[] answer(int cmd, byte[] payload) throws IOException {
        String address = InetAddress.getLoopbackAddress().getHostAddress();
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        switch (cmd) {
            case 0x01: // device info
                json.put("ver", String.valueOf(firmwareVersion));
                json.put("date", "");
                json.put("ssid", settings.getOrDefault("ssid", ""));
                json.put("passwd", settings.getOrDefault("passwd", ""));
                json.put("mac_addr", mac);
                json.put("ip_addr", address);
                break;
            case 0x02: // Wi-Fi to use: 0 = taken
            case 0x86: // settings: each key 0 = applied
                Map<String, String> sent = pairs(payload);
                settings.putAll(sent);
                if (cmd == 0x02) {
                    return new byte[]{0};
                }
                json.putAll(sent);
                json.replaceAll((k, v) -> 0);
                break;
            case 0x03: // OTA: the command is taken
                json.put("result", 0);
                break;
            case 0x05: // NAT info: keep where the app is, give where this device is (not behind a NAT)
                Map<String, String> app = pairs(payload);
                int port = Integer.parseInt(app.getOrDefault("NATPort", "0"));
                String ip = app.getOrDefault("NATIP", "0.0.0.0");
                appAddress = port > 0 && !ip.equals("0.0.0.0") ? new InetSocketAddress(ip, port) : null;
                Map<String, Object> nat = new LinkedHashMap<String, Object>();
                nat.put("NATType", 500);
                nat.put("NATPort", udp.getLocalPort());
                nat.put("NATIP", address);
                nat.put("NetMask", "255.0.0.0");
                nat.put("localPort", udp.getLocalPort());
                nat.put("localIp", address);
                nat.put("MAC", mac);
                nat.put("networkType", "WIFI");
                json.put("NATInfo", nat);
                break;
            case 0x81: // keep streaming: 2 = over UDP to the app's address, 1 = through the broker
                if (!streaming) {
                    streaming = true;
                    stream = new Thread(this::streamVideo, sn + " video");
                    stream.start();
                }
                return new byte[]{(byte) (appAddress != null ? 2 : 1)};
            case 0x82: // stop streaming
                streaming = false;
                return new byte[]{0};
            case 0x85: // door open alarm: 1 = set
                schedules.put(cmd, payload);
                return new byte[]{1};
            case 0x87: // monitor mode, motion detect, regular monitor: 0 = set
            case 0x89:
            case 0x8A:
                schedules.put(cmd, payload);
                return new byte[]{0};
            case 0x8B: // lock [1] open / [0] close: 2 = opened, 0 = closed
                lockOpen = payload.length > 0 && payload[0] == 1;
                return new byte[]{(byte) (lockOpen ? 2 : 0)};
            case 0x97: // listen [1/0]: 0 = done
                listening = payload.length > 0 && payload[0] == 1;
                return new byte[]{0};
            case 0x83: // video parameters, start monitoring, talk [1/0]: 0 = done
            case 0x88:
            case 0x96:
                return new byte[]{0};
            default:
                return null;
        }
        return ManageServerStub.json(json).getBytes(StandardCharsets.UTF_8);
    }

    // ---- MqttCallback ----------------------------------------------------------------------

    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        final byte[] f = message.getPayload();
        if (topic.equals(sn + "/AudioAPP")) {
            audio.add(f);
            if (listening) {
                // Published off the callback thread: Paho does not allow a blocking publish inside it.
                sender.execute(() -> publish(sn + "/AudioDev", f));
            }
            return;
        }
        if (!topic.equals(sn + "/cmd") || !isValidFrame(f) || f.length < 24) {
            return;
        }
        commands.add(f);
        if (answerCommands && (f[18] & 0xFF) == 0xBB) {
            final byte[] appMac = Arrays.copyOfRange(f, 6, 12);
            final int cmd = commandOf(f);
            final byte[] answer = answer(cmd, payloadOf(f));
            if (answer != null) {
                sender.execute(() -> publish(sn + "/state", frame(appMac, now(), block(0xAA, cmd, answer))));
            }
        }
    }

    private void publish(String topic, byte[] payload) {
        try {
            client.publish(topic, payload, 0, false);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    @Override
    public void close() throws Exception {
        streaming = false;
        if (stream != null) {
            stream.join(2000);
        }
        sender.shutdown();
        sender.awaitTermination(2, TimeUnit.SECONDS);
        udp.close();
        if (client.isConnected()) {
            client.disconnect(1000);
        }
        client.close();
    }

    public static void main(String[] args) throws Exception {
        String broker = args.length > 0 ? args[0] : "tcp://127.0.0.1:1883";
        String sn = args.length > 1 ? args[1] : "B0000001";
        DeviceStub device = new DeviceStub(broker, sn).start();
        device.publishInfo(80, -55);
        System.out.println("device " + sn + " on " + broker + ": answering " + sn + "/cmd (Ctrl-C to stop)");
        Thread.sleep(Long.MAX_VALUE);
    }
}
