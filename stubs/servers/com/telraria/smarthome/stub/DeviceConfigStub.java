/*
 * Stand-in for a device in configuration mode, on the LAN side (not the device's firmware): one
 * UDP socket on host:8864 (default 127.0.0.2, so it can sit beside the app's own socket on
 * 0.0.0.0:8864 on this machine). It answers, each to the sender:
 *  - "sc:"+JSON (the SimpleConfig stand-in's profile)  -> "sc_ack:"+{"Name":sn,"MAC":mac}
 *  - "softap:"+JSON (the soft-AP command)               -> the device's MAC as text; a device with
 *    old firmware (MAC 1C:CA:E3:C0:00:01 to 1C:CA:E3:C0:5F:FF) then, having joined the home Wi-Fi,
 *    acknowledges with "sc_ack:" as above after ackDelayMillis (newer ones register with the
 *    server instead, which a test tells ManageServerStub.registerDevice)
 *  - "cfg:"+JSON (the app's server configuration)       -> {"result":"ok","battery_cap","wifi_rssi","version"}
 *  - "test" (the factory test packet)                    -> recorded only
 * Every request is recorded. silent=true makes it record without answering (a device that does
 * not answer).
 *
 * Run alone: java -cp <test classpath> com.telraria.smarthome.stub.DeviceConfigStub 127.0.0.2 B0000000ABCD1234
 */
package com.telraria.smarthome.stub;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class DeviceConfigStub implements AutoCloseable {
    public static final int PORT = 8864;

    public final String host;
    public final String sn;
    public String mac = "1C:CA:E3:D0:00:01";
    public int battery = 87;
    public int rssi = -45;
    public String version = "2.1.0";
    public volatile boolean silent = false;
    public long ackDelayMillis = 1500;

    /** Each request received, as text. */
    public final LinkedBlockingQueue<String> requests = new LinkedBlockingQueue<String>();

    private final DatagramSocket socket;
    private final Thread thread;

    public DeviceConfigStub(String host, String sn) throws SocketException {
        this.host = host;
        this.sn = sn;
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(host, PORT));
        thread = new Thread(this::serve, "DeviceConfigStub");
        thread.setDaemon(true);
    }

    public DeviceConfigStub start() {
        thread.start();
        return this;
    }

    /** The next request whose text starts with prefix, or null after timeoutMillis. */
    public String await(String prefix, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            long left = end - System.currentTimeMillis();
            String r = left > 0 ? requests.poll(left, TimeUnit.MILLISECONDS) : null;
            if (r == null || r.startsWith(prefix)) {
                return r;
            }
        }
    }

    private void serve() {
        byte[] buf = new byte[4096];
        while (!socket.isClosed()) {
            DatagramPacket in = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(in);
            } catch (IOException e) {
                return;
            }
            String text = new String(in.getData(), in.getOffset(), in.getLength(), StandardCharsets.UTF_8);
            requests.add(text);
            if (silent) {
                continue;
            }
            String answer = null;
            if (text.startsWith("sc:")) {
                answer = scAck();
            } else if (text.startsWith("softap:")) {
                answer = mac;
                if (isOldFirmware(mac)) {
                    final InetAddress to = in.getAddress();
                    final int port = in.getPort();
                    Thread later = new Thread(() -> {
                        try {
                            Thread.sleep(ackDelayMillis);
                        } catch (InterruptedException e) {
                            return;
                        }
                        send(scAck(), to, port);
                    }, "DeviceConfigStub-ack");
                    later.setDaemon(true);
                    later.start();
                }
            } else if (text.startsWith("cfg:")) {
                answer = "{\"result\":\"ok\",\"battery_cap\":" + battery + ",\"wifi_rssi\":" + rssi
                        + ",\"version\":\"" + version + "\"}";
            }
            if (answer != null) {
                send(answer, in.getAddress(), in.getPort());
            }
        }
    }

    private String scAck() {
        return "sc_ack:{\"Name\":\"" + sn + "\",\"MAC\":\"" + mac + "\"}";
    }

    public static boolean isOldFirmware(String mac) {
        return mac.compareToIgnoreCase("1C:CA:E3:C0:00:01") >= 0 && mac.compareToIgnoreCase("1C:CA:E3:C0:5F:FF") <= 0;
    }

    private void send(String text, InetAddress to, int port) {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        try {
            socket.send(new DatagramPacket(data, data.length, to, port));
        } catch (IOException e) {
            // the app went away
        }
    }

    @Override
    public void close() {
        socket.close();
    }

    public static void main(String[] args) throws Exception {
        DeviceConfigStub stub = new DeviceConfigStub(args.length > 0 ? args[0] : "127.0.0.2",
                args.length > 1 ? args[1] : "B0000000ABCD1234").start();
        System.out.println("DeviceConfigStub on " + stub.host + ":" + PORT);
        while (true) {
            System.out.println(stub.requests.take());
        }
    }
}
