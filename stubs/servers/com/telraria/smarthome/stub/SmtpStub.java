/*
 * Stand-in for an SMTP server (the feedback mail's): a minimal SMTP receiver on 127.0.0.1 and a
 * free port. It accepts EHLO/HELO, MAIL, RCPT, DATA, RSET, NOOP and QUIT (no AUTH is offered, so
 * clients send without logging in) and keeps each mail's envelope and raw DATA text.
 *
 * Run alone: java -cp <test classpath> com.telraria.smarthome.stub.SmtpStub 2525
 */
package com.telraria.smarthome.stub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Receives mail on a loopback port, one client session at a time on a daemon thread; each finished
 * DATA puts its Mail on the mails queue, where await or take reads it.
 */
public class SmtpStub implements AutoCloseable {

    /** One received mail. */
    public static class Mail {
        public String from;
        public final List<String> to = new ArrayList<String>();
        public String data;
    }

    public final LinkedBlockingQueue<Mail> mails = new LinkedBlockingQueue<Mail>();
    private final ServerSocket server;

    public SmtpStub(int port) throws IOException {
        server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::acceptLoop, "SmtpStub");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public Mail await(long timeoutMillis) throws InterruptedException {
        return mails.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                s.setSoTimeout(10000);
                session(s);
            } catch (IOException e) {
                // next client
            }
        }
    }

    private void session(Socket s) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
        OutputStream out = s.getOutputStream();
        reply(out, "220 localhost SmtpStub");
        Mail mail = new Mail();
        String line;
        while ((line = in.readLine()) != null) {
            String upper = line.toUpperCase();
            if (upper.startsWith("EHLO") || upper.startsWith("HELO")) {
                reply(out, "250 localhost");
            } else if (upper.startsWith("MAIL FROM:")) {
                mail = new Mail();
                mail.from = line.substring(10).trim();
                reply(out, "250 OK");
            } else if (upper.startsWith("RCPT TO:")) {
                mail.to.add(line.substring(8).trim());
                reply(out, "250 OK");
            } else if (upper.equals("DATA")) {
                reply(out, "354 End data with <CR><LF>.<CR><LF>");
                StringBuilder data = new StringBuilder();
                while ((line = in.readLine()) != null && !line.equals(".")) {
                    data.append(line.startsWith("..") ? line.substring(1) : line).append("\r\n");
                }
                mail.data = data.toString();
                mails.add(mail);
                reply(out, "250 OK");
            } else if (upper.equals("QUIT")) {
                reply(out, "221 Bye");
                return;
            } else if (upper.equals("RSET") || upper.equals("NOOP")) {
                reply(out, "250 OK");
            } else {
                reply(out, "502 Command not implemented");
            }
        }
    }

    private static void reply(OutputStream out, String text) throws IOException {
        out.write((text + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    public static void main(String[] args) throws Exception {
        SmtpStub stub = new SmtpStub(args.length > 0 ? Integer.parseInt(args[0]) : 2525);
        System.out.println("SmtpStub on 127.0.0.1:" + stub.getPort());
        while (true) {
            Mail m = stub.mails.take();
            System.out.println("mail from " + m.from + " to " + m.to + "\n" + m.data);
        }
    }
}
