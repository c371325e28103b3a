package com.telraria.smarthome.mqtt;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.junit.rules.ExternalResource;

/**
 * JUnit rule for the MQTT broker the tests talk to: Debian's mosquitto on 127.0.0.1:1883 with
 * anonymous clients. If nothing listens there, it starts mosquitto with such a config and stops that
 * process (only that one) afterwards; a broker already running is used as it is.
 */
public class LocalBroker extends ExternalResource {
    public static final String HOST = "127.0.0.1";
    public static final int PORT = 1883;
    public static final String URI = "tcp://" + HOST + ":" + PORT;

    private Process process;

    @Override
    protected void before() throws Throwable {
        if (isListening()) {
            return;
        }
        File conf = File.createTempFile("mosquitto-test", ".conf");
        conf.deleteOnExit();
        try (FileWriter w = new FileWriter(conf)) {
            w.write("listener " + PORT + " " + HOST + "\nallow_anonymous true\n");
        }
        conf.setReadable(true, false);
        String exe = new File("/usr/sbin/mosquitto").exists() ? "/usr/sbin/mosquitto" : "mosquitto";
        process = new ProcessBuilder(exe, "-c", conf.getAbsolutePath()).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
        long end = System.currentTimeMillis() + 10000;
        while (!isListening()) {
            if (System.currentTimeMillis() > end || !process.isAlive()) {
                throw new IOException("mosquitto did not start on " + HOST + ":" + PORT);
            }
            Thread.sleep(100);
        }
    }

    @Override
    protected void after() {
        if (process != null) {
            process.destroy();
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            process = null;
        }
    }

    public static boolean isListening() {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(HOST, PORT), 300);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
