/*
 * Stand-in for WeChat's public API host api.weixin.qq.com (a sign-in service, not rebuilt): it
 * answers only what the app calls, POST /cgi-bin/qrcode/create?access_token=..., the temporary
 * scene QR code of WeixinQRCode.getPicUrl. It checks the token is present and the body names
 * action QR_SCENE with a numeric scene_id, and answers a new ticket with the QR's url and expiry
 * (errcode 40001 / 40007 otherwise, as WeChat does). HTTPS only, like the real host.
 * The code calls the fixed host name: the run maps api.weixin.qq.com to 127.0.0.1 (a hosts entry;
 * the test JVMs get -Djdk.net.hosts.file=src/test/resources/hosts from surefire) and starts this
 * on port 443 (StartTestApp does, for the start command and the tests). The certificate (SAN
 * api.weixin.qq.com) is made by keytool in java.io.tmpdir/weixin-api-stub/; its trust store also
 * holds the manage-server stand-in's certificate when that one exists, so one JVM can trust both
 * (-Djavax.net.ssl.trustStore=<trustStorePath()> -Djavax.net.ssl.trustStorePassword=stubpass).
 * Run: java -cp <test classpath> com.telraria.smarthome.stub.WeixinApiStub [port]
 */
package com.telraria.smarthome.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class WeixinApiStub {
    public static final String STORE_PASSWORD = "stubpass";
    public static final String HOST = "api.weixin.qq.com";

    /** ticket -> scene id of every QR code made. */
    public final Map<String, Integer> tickets = new ConcurrentHashMap<>();

    private static final File storeDir = new File(System.getProperty("java.io.tmpdir"), "weixin-api-stub");
    private final SecureRandom random = new SecureRandom();
    private HttpsServer https;

    public static void main(String[] args) throws Exception {
        WeixinApiStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 443);
        System.out.println("WeChat API stand-in on 127.0.0.1:" + stub.port() + " (map " + HOST + " to 127.0.0.1)");
        System.out.println("trust it with -Djavax.net.ssl.trustStore=" + trustStorePath()
                + " -Djavax.net.ssl.trustStorePassword=" + STORE_PASSWORD);
    }

    public static WeixinApiStub start(int port) throws Exception {
        WeixinApiStub s = new WeixinApiStub();
        s.https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 16);
        s.https.setHttpsConfigurator(new HttpsConfigurator(s.sslContext()));
        s.https.createContext("/", s::handle);
        s.https.setExecutor(Executors.newCachedThreadPool());
        s.https.start();
        return s;
    }

    public int port() {
        return https.getAddress().getPort();
    }

    public static String trustStorePath() {
        return new File(storeDir, "truststore.p12").getAbsolutePath();
    }

    public void stop() {
        https.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String answer;
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        if (!"/cgi-bin/qrcode/create".equals(path) || !"POST".equals(ex.getRequestMethod())) {
            answer = error(404, "invalid url");
        } else {
            answer = createQrCode(query == null ? "" : query, body);
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; encoding=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The answer to qrcode/create for this query and JSON body. */
    String createQrCode(String query, String body) {
        Matcher token = Pattern.compile("(?:^|&)access_token=([^&]+)").matcher(query);
        if (!token.find()) {
            return error(40001, "invalid credential, access_token is invalid or not latest");
        }
        Matcher action = Pattern.compile("\"action_name\"\\s*:\\s*\"([A-Z_]+)\"").matcher(body);
        Matcher scene = Pattern.compile("\"scene_id\"\\s*:\\s*(\\d+)").matcher(body);
        if (!action.find() || !(action.group(1).equals("QR_SCENE") || action.group(1).equals("QR_LIMIT_SCENE"))
                || !scene.find()) {
            return error(40007, "invalid media_id");
        }
        Matcher expire = Pattern.compile("\"expire_seconds\"\\s*:\\s*(\\d+)").matcher(body);
        long expireSeconds = expire.find() ? Math.min(Long.parseLong(expire.group(1)), 2592000L) : 60;
        byte[] raw = new byte[24];
        random.nextBytes(raw);
        String ticket = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(raw);
        tickets.put(ticket, Integer.valueOf(scene.group(1)));
        return "{\"ticket\":\"" + ticket + "\",\"expire_seconds\":" + expireSeconds
                + ",\"url\":\"http://weixin.qq.com/q/" + ticket + "\"}";
    }

    private static String error(int code, String message) {
        return "{\"errcode\":" + code + ",\"errmsg\":\"" + message + "\"}";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Makes (once) a self-signed certificate for api.weixin.qq.com and a trust store holding it. */
    private SSLContext sslContext() throws Exception {
        File keys = new File(storeDir, "server.p12");
        File trust = new File(trustStorePath());
        if (!keys.exists()) {
            storeDir.mkdirs();
            String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "weixin", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650", "-dname", "CN=" + HOST,
                    "-ext", "SAN=DNS:" + HOST + ",IP:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", keys.getPath(), "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD)
                    .inheritIO().start();
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        KeyStore ks = load(keys);
        KeyStore ts = KeyStore.getInstance("PKCS12");
        ts.load(null, null);
        ts.setCertificateEntry("weixin-api-stub", ks.getCertificate("weixin"));
        // the manage-server stand-in's certificate too, so one trust store serves both
        File manage = new File(new File(System.getProperty("java.io.tmpdir"), "manage-server-stub"), "truststore.p12");
        if (manage.exists()) {
            KeyStore other = load(manage);
            for (Enumeration<String> e = other.aliases(); e.hasMoreElements(); ) {
                String alias = e.nextElement();
                ts.setCertificateEntry(alias, other.getCertificate(alias));
            }
        }
        try (FileOutputStream os = new FileOutputStream(trust)) {
            ts.store(os, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static KeyStore load(File f) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream is = new FileInputStream(f)) {
            ks.load(is, STORE_PASSWORD.toCharArray());
        }
        return ks;
    }
}
