/*
 * Stand-in for Aliyun OSS and the cloud-message store behind the manage server (not their code):
 * it holds the cloud events of the devices (id, device, alarm type, picture or video, time) and
 * the objects they name (a thumbnail "<device>/<time>.jpg" and, for a video, its record file
 * "<device>/<time>.data"). ManageServerStub serves it on its own port: the STS answer names
 * http://127.0.0.1:<port>/oss as the endpoint, "info" pages through the events (ids below
 * `current`, newest first, at most `count`), "delete" removes the posted ids, and the OSS SDK's
 * object GETs are answered from the held objects (its request signatures are taken as given).
 * Tests add events with addEvent; nothing else creates them.
 */
package com.telraria.smarthome.stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class OssStub {

    public static final String BUCKET = "stub-bucket";
    /** msgType of a video message, as the app tests it. */
    public static final String VIDEO = "视频消息";
    public static final String PICTURE = "图片消息";

    static final class Event {
        final int id;
        final String deviceId, thumbnail, fileName, alarmType, msgType;
        final long timeStamp;

        Event(int id, String deviceId, String thumbnail, String fileName, String alarmType, String msgType, long timeStamp) {
            this.id = id;
            this.deviceId = deviceId;
            this.thumbnail = thumbnail;
            this.fileName = fileName;
            this.alarmType = alarmType;
            this.msgType = msgType;
            this.timeStamp = timeStamp;
        }
    }

    private final List<Event> events = new ArrayList<>();
    private final Map<String, byte[]> objects = new LinkedHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(0);
    /** Object GETs answered so far (a test can see the downloads). */
    public final AtomicInteger gets = new AtomicInteger();

    /**
     * Stores one event of a device with its thumbnail and, when video is not null, its record
     * file; returns the event's id (ids grow with each event).
     */
    public synchronized int addEvent(String deviceId, String alarmType, long timeStampSeconds, byte[] thumbnail, byte[] video) {
        int id = ids.incrementAndGet();
        String thumbKey = deviceId + "/" + timeStampSeconds + ".jpg";
        String fileKey = video == null ? "" : deviceId + "/" + timeStampSeconds + ".data";
        objects.put(thumbKey, thumbnail);
        if (video != null) {
            objects.put(fileKey, video);
        }
        events.add(new Event(id, deviceId, thumbKey, fileKey, alarmType, video == null ? PICTURE : VIDEO, timeStampSeconds));
        return id;
    }

    /** Drops every event and object (ids keep growing). */
    public synchronized void clear() {
        events.clear();
        objects.clear();
    }

    public synchronized boolean hasEvent(int id) {
        for (Event e : events) {
            if (e.id == id) return true;
        }
        return false;
    }

    public synchronized int eventCount() {
        return events.size();
    }

    /** The "info" page: events with an id below current, newest first, at most count of them. */
    synchronized List<Object> info(String current, String count) {
        long below;
        int max;
        try {
            below = Long.parseLong(current);
            max = Integer.parseInt(count);
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
        List<Event> page = new ArrayList<>();
        for (Event e : events) {
            if (e.id < below) page.add(e);
        }
        page.sort((a, b) -> Integer.compare(b.id, a.id));
        List<Object> out = new ArrayList<>();
        for (Event e : page.subList(0, Math.min(Math.max(max, 0), page.size()))) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", e.id);
            m.put("deviceId", e.deviceId);
            m.put("thumbnail", e.thumbnail);
            m.put("fileName", e.fileName);
            m.put("alarmType", e.alarmType);
            m.put("msgType", e.msgType);
            m.put("timeStamp", e.timeStamp);
            out.add(m);
        }
        return out;
    }

    /** "delete": removes the events whose ids the JSON array names (and their objects); returns how many. */
    synchronized int delete(String jsonArray) {
        String inner = jsonArray.trim();
        inner = inner.substring(1, inner.length() - 1).trim();
        int n = 0;
        if (inner.isEmpty()) return 0;
        for (String part : inner.split(",")) {
            int id = Integer.parseInt(part.trim());
            for (Iterator<Event> it = events.iterator(); it.hasNext(); ) {
                Event e = it.next();
                if (e.id == id) {
                    objects.remove(e.thumbnail);
                    objects.remove(e.fileName);
                    it.remove();
                    n++;
                }
            }
        }
        return n;
    }

    /** Whether a request path is an OSS object request (endpoint path "/oss" or path-style "/<bucket>/"). */
    boolean serves(String path) {
        return path.startsWith("/oss/") || path.startsWith("/" + BUCKET + "/");
    }

    /** Answers an object GET (or HEAD) with the object whose key ends the path. */
    void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] data = null;
        String key = null;
        synchronized (this) {
            for (Map.Entry<String, byte[]> o : objects.entrySet()) {
                if (path.endsWith("/" + o.getKey())) {
                    key = o.getKey();
                    data = o.getValue();
                }
            }
        }
        String requestId = Long.toHexString(System.nanoTime());
        ex.getResponseHeaders().set("x-oss-request-id", requestId);
        if (data == null || !("GET".equals(ex.getRequestMethod()) || "HEAD".equals(ex.getRequestMethod()))) {
            byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>NoSuchKey</Code>"
                    + "<Message>The specified key does not exist.</Message><RequestId>" + requestId
                    + "</RequestId><HostId>127.0.0.1</HostId></Error>").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/xml");
            ex.sendResponseHeaders(404, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
            return;
        }
        gets.incrementAndGet();
        ex.getResponseHeaders().set("Content-Type", key.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream");
        ex.getResponseHeaders().set("ETag", "\"" + md5(data) + "\"");
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(200, -1);
            ex.close();
            return;
        }
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02X", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
