package com.telraria.smarthome.stunservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.javawi.jstun.attribute.MessageAttributeInterface.MessageAttributeType;
import de.javawi.jstun.header.MessageHeaderInterface.MessageHeaderType;
import de.javawi.jstun.test.demo.StunServer;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.ChangeRequest;
import unnamed.ChangedAddressMessage;
import unnamed.ErrorCodeAttribute;
import unnamed.MappedAddressAttribute;
import unnamed.ServerException;
import unnamed.StunMessage;

/**
 * The app's STUN messages (the Binding Request DiscoveryTest sends, and the parsing of the answer)
 * against JSTUN's own STUN server on 127.0.0.1:3478 with 127.0.0.2:3479 as its changed address.
 */
public class StunJstunServerTest {

    /**
     * Shared by every test of the class; it is created in startServer and stopped in stopServer,
     * so port 3478 stays bound for the whole class run.
     */
    private static StunServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StunServer(3478, InetAddress.getByName("127.0.0.1"),
                3479, InetAddress.getByName("127.0.0.2"));
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Sends a Binding Request with the given change flags and returns the answer's datagram. */
    private static DatagramPacket exchange(DatagramSocket socket, StunMessage request,
                                           boolean changeIp, boolean changePort) throws Exception {
        // changeIp goes into the field enabled and changePort into disabled, as the fields stand.
        // The put is keyed by the attribute type, so calling exchange twice on one request
        // replaces the earlier flags instead of adding a second attribute.
        ChangeRequest changeRequest = new ChangeRequest();
        changeRequest.enabled = changeIp;
        changeRequest.disabled = changePort;
        request.attributes.put(changeRequest.type, changeRequest);
        byte[] data = request.toBytes();
        socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), 3478));
        // The receive buffer is 200 bytes, and a longer datagram would be cut to that size.
        // receive blocks until the socket's timeout, so callers must set one first.
        DatagramPacket receive = new DatagramPacket(new byte[200], 200);
        socket.receive(receive);
        return receive;
    }

    @Test
    public void bindingRequestYieldsMappedAndChangedAddress() throws Exception {
        // Port 0 lets the system pick a free local port; the test reads it back with getLocalPort
        // to check the mapped port in the answer.
        try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0))) {
            // Without this timeout a lost datagram would block receive in exchange forever; with
            // it, receive throws SocketTimeoutException after 3 s.
            socket.setSoTimeout(3000);
            StunMessage request = new StunMessage(MessageHeaderType.BindingRequest);
            // The id is generated before exchange serializes the request, so the answer can be
            // checked against it with matches.
            request.generateTransactionId();
            DatagramPacket receive = exchange(socket, request, false, false);
            // With both change flags false, the answer must come from the primary address and port
            // themselves.
            assertEquals("127.0.0.1:3478", receive.getAddress().getHostAddress() + ":" + receive.getPort());

            // The whole 200-byte buffer is passed, not only the received length. The header is
            // read first, and parseAttributes is then a separate call on the same bytes before any
            // attribute is looked up.
            StunMessage answer = StunMessage.fromBytes(receive.getData());
            answer.parseAttributes(receive.getData());
            assertEquals(MessageHeaderType.BindingResponse, answer.type);
            assertTrue(answer.matches(request));
            MappedAddressAttribute mapped = (MappedAddressAttribute) answer.getAttribute(MessageAttributeType.MappedAddress);
            assertEquals(InetAddress.getByName("127.0.0.1"), mapped.address.getAddress());
            assertEquals(socket.getLocalPort(), mapped.port);
            ChangedAddressMessage changed = (ChangedAddressMessage) answer.getAttribute(MessageAttributeType.ChangedAddress);
            assertEquals("127.0.0.2:3479", changed.address + ":" + changed.port);
            // A successful Binding Response here carries no ERROR-CODE attribute.
            assertNull(answer.getAttribute(MessageAttributeType.ErrorCode));
        }
    }

    /**
     * Passes only when parsing throws ServerException. Any other exception propagates and fails
     * the test, and a parse that succeeds reaches fail.
     */
    private static void assertRejected(byte[] data) {
        try {
            StunMessage.fromBytes(data).parseAttributes(data);
            fail("accepted a malformed answer");
        } catch (ServerException expected) {
            // the code's exception for a malformed answer
        }
    }

    @Test
    public void malformedAnswersRaiseServerException() {
        // Bytes 0–1 hold the type, 0x0101 as in a STUN Binding Response. Bytes 2–3 hold the
        // length, left zero for answer to set, and bytes 4–19 hold the transaction id 1 to 16.
        byte[] header = {0x01, 0x01, 0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
        assertRejected(new byte[10]);                                      // shorter than a header
        byte[] badType = header.clone();
        badType[0] = 0x7f;
        assertRejected(badType);                                           // unknown message type
        // answer sets the message length to 6 here, but the attribute of type 0x0001 declares 8
        // value bytes, which runs past the end.
        assertRejected(answer(header, 0, 0x01, 0, 8, 0, 0x01));            // attribute longer than the message
        // The attribute's declared length of 4 matches its bytes, so only the status value itself
        // is rejected.
        assertRejected(answer(header, 0, 0x03, 0, 4, 0, 0, 0, 0x09));      // CHANGE-REQUEST with a bad status
        // Type 0x0030 lies below 0x8000, the STUN range of attributes a receiver must understand,
        // so an unknown one there is an error.
        assertRejected(answer(header, 0, 0x30, 0, 0));                    // unknown mandatory attribute
    }

    @Test
    public void errorCodeIsReadAndOptionalUnknownAttributesSkipped() throws Exception {
        // Type 0x0111 is the STUN Binding Error Response, which the test expects back as
        // BindingErrorResponse.
        byte[] header = {0x01, 0x11, 0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
        // The first attribute, type 0x8022 with 4 bytes, has the 0x8000 bit set, so it is skipped
        // and not stored, which leaves one attribute. The second is ERROR-CODE (0x0009, 8 bytes):
        // two zero bytes, class 4 and number 20 give 4*100+20 = 420, followed by the reason
        // "Gone".
        byte[] data = answer(header, 0x80, 0x22, 0, 4, 'x', 'y', 'z', 'w',
                0, 0x09, 0, 8, 0, 0, 4, 20, 'G', 'o', 'n', 'e');
        StunMessage message = StunMessage.fromBytes(data);
        message.parseAttributes(data);
        assertEquals(MessageHeaderType.BindingErrorResponse, message.type);
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16}, message.id);
        assertEquals(1, message.attributes.size());
        ErrorCodeAttribute error = (ErrorCodeAttribute) message.getAttribute(MessageAttributeType.ErrorCode);
        assertEquals(420, error.responseCode);
        assertEquals("Gone", error.reason);
    }

    /** A message: the header with its length set, followed by the attribute bytes. */
    private static byte[] answer(byte[] header, int... attributes) {
        // The message is 20 header bytes plus one byte per int, and the cast below keeps only each
        // int's low 8 bits.
        byte[] data = new byte[20 + attributes.length];
        System.arraycopy(header, 0, data, 0, 20);
        // Only the low length byte is written; byte 2 stays as in the header (zero in every header
        // here), so the helper supports attribute parts of up to 255 bytes.
        data[3] = (byte) attributes.length;
        for (int i = 0; i < attributes.length; i++) {
            data[20 + i] = (byte) attributes[i];
        }
        return data;
    }
}
