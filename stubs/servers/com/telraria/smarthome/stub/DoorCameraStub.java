/*
 * Stand-in for a door camera on the local network (not the camera's firmware), talking to the
 * app's door-viewer mode (DoorViewActivity) the way the app's receivers parse it:
 *
 * Discovery, UDP 5099: a 34-byte datagram "MYO", byte 3 = 1, bytes 4-5 the length (34, big-endian),
 * bytes 12-23 the 12-character camera id, bytes 32-33 the sum of bytes 0-31 (big-endian). The app
 * answers "MYI" (byte 3 = 2) to the sender's address on port 5099; the stand-in therefore sends
 * from its own loopback address (127.0.0.2 by default, port 5099) so the answer reaches it and
 * not the app's own socket.
 *
 * Video, UDP 5678: each record (4-char tag "mjpg" / "00dc" / "end ", 4-byte little-endian size,
 * data) is split into segments of at most 1024 bytes; each datagram is a 4-byte header (bytes 0-1
 * frame id little-endian, bytes 2-3 segment number little-endian, top bit of byte 3 set on the
 * last segment) followed by the segment. A visit is the "mjpg" header as frame 0, one "00dc"
 * record per JPEG, then the "end " record.
 *
 * Run alone: java -cp <test classpath> com.telraria.smarthome.stub.DoorCameraStub 127.0.0.1 CAM000000001 a.jpg b.jpg
 */
package com.telraria.smarthome.stub;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DoorCameraStub implements AutoCloseable {
    public static final int DISCOVERY_PORT = 5099;
    public static final int VIDEO_PORT = 5678;
    public static final int SEGMENT_SIZE = 1024;
    public static final int DISCOVERY_LENGTH = 34;

    private final InetAddress app;
    private final String cameraId;
    private final DatagramSocket discoverySocket;
    private final DatagramSocket videoSocket;

    /** appHost: where the app runs (127.0.0.1); self: this camera's loopback address (127.0.0.2). */
    public DoorCameraStub(String appHost, String self, String cameraId) throws IOException {
        if (cameraId.length() != 12) {
            throw new IllegalArgumentException("camera id must have 12 characters");
        }
        this.app = InetAddress.getByName(appHost);
        this.cameraId = cameraId;
        InetAddress selfAddress = InetAddress.getByName(self);
        discoverySocket = new DatagramSocket(null);
        discoverySocket.setReuseAddress(true);
        discoverySocket.bind(new InetSocketAddress(selfAddress, DISCOVERY_PORT));
        videoSocket = new DatagramSocket(new InetSocketAddress(selfAddress, 0));
    }

    /** The discovery datagram for the camera id, with its length and checksum. */
    public static byte[] discoveryPacket(String cameraId) {
        byte[] p = new byte[DISCOVERY_LENGTH];
        System.arraycopy("MYO".getBytes(StandardCharsets.US_ASCII), 0, p, 0, 3);
        p[3] = 1;
        p[4] = 0;
        p[5] = (byte) DISCOVERY_LENGTH;
        System.arraycopy(cameraId.getBytes(StandardCharsets.US_ASCII), 0, p, 12, 12);
        int sum = 0;
        for (int i = 0; i < 32; i++) {
            sum += p[i] & 0xff;
        }
        p[32] = (byte) (sum >> 8);
        p[33] = (byte) sum;
        return p;
    }

    /**
     * Sends the packet to the app's discovery port and waits for the answer; returns the answer, or
     * null when none came within timeoutMs.
     */
    public byte[] discover(byte[] packet, int timeoutMs) throws IOException {
        discoverySocket.send(new DatagramPacket(packet, packet.length, app, DISCOVERY_PORT));
        byte[] buf = new byte[256];
        DatagramPacket reply = new DatagramPacket(buf, buf.length);
        discoverySocket.setSoTimeout(timeoutMs);
        try {
            discoverySocket.receive(reply);
        } catch (SocketTimeoutException e) {
            return null;
        }
        return Arrays.copyOf(reply.getData(), reply.getLength());
    }

    public byte[] discover(int timeoutMs) throws IOException {
        return discover(discoveryPacket(cameraId), timeoutMs);
    }

    /** A record: 4-character tag, 4-byte little-endian size, data. */
    public static byte[] record(String tag, byte[] data) {
        ByteBuffer b = ByteBuffer.allocate(8 + data.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put(tag.getBytes(StandardCharsets.US_ASCII)).putInt(data.length).put(data);
        return b.array();
    }

    /** The datagrams of one record sent as frame frameId, in segment order. */
    public static List<byte[]> segments(int frameId, byte[] record) {
        List<byte[]> out = new ArrayList<>();
        int count = Math.max(1, (record.length + SEGMENT_SIZE - 1) / SEGMENT_SIZE);
        for (int s = 0; s < count; s++) {
            int from = s * SEGMENT_SIZE;
            int len = Math.min(SEGMENT_SIZE, record.length - from);
            byte[] d = new byte[4 + len];
            d[0] = (byte) frameId;
            d[1] = (byte) (frameId >> 8);
            d[2] = (byte) s;
            d[3] = (byte) (((s >> 8) & 0x7f) | (s == count - 1 ? 0x80 : 0));
            System.arraycopy(record, from, d, 4, len);
            out.add(d);
        }
        return out;
    }

    public void sendRecord(int frameId, byte[] record) throws IOException {
        for (byte[] d : segments(frameId, record)) {
            videoSocket.send(new DatagramPacket(d, d.length, app, VIDEO_PORT));
        }
    }

    /**
     * One visit: the header, each JPEG frameGapMs apart, then (when withEnd) the end record; a visit
     * without the end record just stops, as a camera that loses power does.
     */
    public void streamVisit(List<byte[]> jpegs, int frameGapMs, boolean withEnd) throws IOException, InterruptedException {
        int frame = 0;
        sendRecord(frame++, record("mjpg", new byte[0]));
        for (byte[] jpeg : jpegs) {
            Thread.sleep(frameGapMs);
            sendRecord(frame++, record("00dc", jpeg));
        }
        if (withEnd) {
            Thread.sleep(frameGapMs);
            sendRecord(frame, record("end ", new byte[0]));
        }
    }

    @Override
    public void close() {
        discoverySocket.close();
        videoSocket.close();
    }

    public static void main(String[] args) throws Exception {
        String appHost = args.length > 0 ? args[0] : "127.0.0.1";
        String id = args.length > 1 ? args[1] : "CAM000000001";
        List<byte[]> jpegs = new ArrayList<>();
        for (int i = 2; i < args.length; i++) {
            jpegs.add(Files.readAllBytes(Paths.get(args[i])));
        }
        try (DoorCameraStub camera = new DoorCameraStub(appHost, "127.0.0.2", id)) {
            byte[] reply = camera.discover(3000);
            System.out.println(reply == null ? "no answer" : "answer: " + new String(reply, 0, 3, StandardCharsets.US_ASCII));
            if (reply != null) {
                camera.streamVisit(jpegs, 100, true);
                System.out.println("visit sent: " + jpegs.size() + " frames");
            }
        }
    }
}
