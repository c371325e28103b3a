/*
 * Sends STUN binding requests from a fixed local address and port to classify the NAT in front of
 * the device, and returns the findings as a DiscoveryInfo. getDiscoveryInfo sends one request and
 * classifies by which endpoint answered and by the mapped address returned. For natted nodes that
 * are not full cone, it calls testAnother, which sends a second request to the server's changed
 * address and compares the two mapped addresses. getIntenetAddress only learns the public
 * endpoint. These methods share state through fields: the first exchange sets ma and ca,
 * testAnother reads both, and all three methods write to di.
 */
package com.telraria.smarthome.stunservice;

import android.content.Intent;

import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.common.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;

import de.javawi.jstun.attribute.MessageAttributeInterface.MessageAttributeType;
import de.javawi.jstun.header.MessageHeaderInterface.MessageHeaderType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.AddressAttributeBase;
import unnamed.AttributeBase;
import unnamed.ChangeRequest;
import unnamed.ChangedAddressMessage;
import unnamed.ErrorCodeAttribute;
import unnamed.MappedAddressAttribute;
import unnamed.ServerException;
import unnamed.StringHelper;
import unnamed.StunMessage;

public class DiscoveryTest {
	/**
	 * <p>
	 * Implementation of the STUN.
	 * </P>
	 */
	public static final Logger LOGGER = LoggerFactory
			.getLogger(DiscoveryTest.class);

	public static final String TAG = "DiscoveryTest";

	// Stun相关的变量
	public int timeoutInitValue = 2000; // the response timeout in milliseconds

	public DatagramSocket socketTest1 = null;

	public InetAddress iaddress = null;

	public String stunServer;

	public int port;

	/**
	 * Default used by the three-argument constructor. Every socket binds to iaddress with this
	 * port, and reuse-address is set before each bind because each attempt and each method reopens
	 * a socket on the same endpoint.
	 */
	public int localPort = 9999;

	/**
	 * Result of the latest run. getDiscoveryInfo replaces it at the start, getIntenetAddress
	 * replaces it on each attempt, and testAnother writes its outcome into it.
	 */
	public DiscoveryInfo di = null;

	/**
	 * Set to false only when the mapped address and port equal the local ones.
	 */
	public boolean nodeNatted = true;

	/**
	 * First reply parsed by getDiscoveryInfo. The code after the loop reads it only if a datagram
	 * arrived.
	 */
	public StunMessage receiveMH;

	/**
	 * Mapped address from the first exchange. testAnother dereferences it, so it must be non-null
	 * before that call.
	 */
	public MappedAddressAttribute ma = null;

	public String otherServerName;

	public int otherServerPort;

	/**
	 * Changed address from the first exchange; testAnother sends its request here.
	 */
	public ChangedAddressMessage ca = null;

	/**
	 * Start and end of a getDiscoveryInfo run in epoch milliseconds. Their difference is logged as
	 * Time: before a result is returned.
	 */
	public long sendTime;

	public long recvTime;

	/**
	 * 
	 * @param address
	 *            本机的ip地址
	 * @param stunServer
	 *            Stun Server的ip地址
	 * @param port
	 *            Stun Server的端口号
	 */
	public DiscoveryTest(InetAddress address, String stunServer, int port) {
		this.iaddress = address;
		this.stunServer = stunServer;
		this.port = port;
	}

	/**
	 * 
	 * @param ia
	 *            本机ip地址
	 * @param localPort
	 *            本机的端口号
	 * @param stunServer
	 *            Stun Server的ip地址
	 * @param stunPort
	 *            Stun Server的端口地址
	 */
	public DiscoveryTest(InetAddress ia, int localPort, String stunServer,
			int stunPort) {
		this.iaddress = ia;
		this.localPort = localPort;
		this.stunServer = stunServer;
		this.port = stunPort;

	}

	private void printLog(String information, String level) {

		Intent intent = new Intent();
		intent.setAction("INFO");
		intent.putExtra("INFO", information);
		AppContext.mAppContext.sendBroadcast(intent);

		if (level.equals("I")) {
			Log.i(TAG, "[Stun]" + information);
		} else if (level.equals("D")) {
			StringHelper.log("[Stun]", information, TAG);
		} else if (level.equals("E")) {
			Log.e(TAG, "[Stun]" + information);
		}

	}

	/**
	 * 
	 * @return the discoveryInfo the DiscoveryInfo object which contains
	 *         information about the node running the test.
	 */

	public DiscoveryInfo getDiscoveryInfo() throws IOException, ServerException {
		// Clears the previous run's state so the later null checks on ma and ca reflect only this
		// run.
		ma = null;
		ca = null;
		nodeNatted = true;
		socketTest1 = null;
		di = new DiscoveryInfo(iaddress);

		// Retry budget in milliseconds. Each timeout adds the current timeout to startTime, and
		// retries stop once startTime reaches 2000. With the defaults, the first timeout takes
		// startTime from 0 to 2000 and retries; the second sees that 2000 < 2000 is false and
		// gives up, so there are at most two attempts.
		int maxTry = 2000;
		int currentTimeoutValue = timeoutInitValue;
		int startTime = 0;
		sendTime = System.currentTimeMillis();

		boolean isReceiveServerA = false;

		boolean receiveServerB = false;

		boolean isFullCone = false;

		while (true) {
			try {
				// Test1: Send a Binding Request to StunServer and wait for the
				// response
				di.setLocalPort(localPort);

				// A fresh socket for each attempt, created unbound so reuse-address can be set
				// before bind. It is closed in finally.
				socketTest1 = new DatagramSocket(null);
				socketTest1.setReuseAddress(true);

				// 绑定地址
				socketTest1.bind(new InetSocketAddress(iaddress, localPort));

				// 设置接收超时时间,在该时间内对方还没回应,则会提示超时异常  
				socketTest1.setSoTimeout(currentTimeoutValue);

				StunMessage test1mh = new StunMessage(
						MessageHeaderType.BindingRequest);
				test1mh.generateTransactionId();

				ChangeRequest cr1 = new ChangeRequest();
				test1mh.attributes.put(cr1.type, cr1);

				byte[] target = test1mh.toBytes();

				DatagramPacket send;

				send = new DatagramPacket(target, target.length,
						InetAddress.getByName(stunServer), port);
				socketTest1.send(send);

				printLog("send binding request", "I");

				// Replies longer than 200 bytes are truncated, and parsing sees only the first
				// 200.
				DatagramPacket receive = new DatagramPacket(new byte[200], 200);

				socketTest1.receive(receive);
				printLog("receive from server IP:port "
						+ receive.getAddress().getHostAddress() + ":"
						+ receive.getPort(), "D");

				// 如果接收server A的数据
				if (receive.getAddress().getHostAddress()
						.equals(InetAddress.getByName(stunServer).getHostAddress())
						&& receive.getPort() == port) {

					// A reply from exactly stunServer:port is parsed into receiveMH here; a reply
					// from another endpoint is parsed before the loop ends. The steps after the
					// loop read receiveMH only when this flag is set.
					isReceiveServerA = true;

					receiveMH = new StunMessage();
					receiveMH = StunMessage.fromBytes(receive.getData());

					receiveMH.parseAttributes(receive.getData());

					isReceiveServerA = true;

				}

				// 接收到B改变port发回的数据
				if (receive.getAddress().getHostAddress()
						.equals(InetAddress.getByName(stunServer).getHostAddress())
						&& receive.getPort() != port) {
					// The server's host but a different port. Later, this chooses restricted cone
					// over port-restricted cone.
					receiveServerB = true;
				}

				// 接收到B改变Ip发回的数据
				isFullCone = !receive.getAddress().getHostAddress()
						.equals(InetAddress.getByName(stunServer).getHostAddress());
				// Catches replies from another port or another host, which the first check
				// skipped. So any received datagram leaves receiveMH parsed and the flag set, and
				// isFullCone is true exactly when the reply came from a host other than
				// stunServer.
				if (!isReceiveServerA) {
					receiveMH = StunMessage.fromBytes(receive.getData());
					receiveMH.parseAttributes(receive.getData());
					isReceiveServerA = true;
				}
				// One datagram ends the loop, whatever its source.
				break;
			} catch (SocketTimeoutException ste) {
				// timeout ... try again until the retry limit is reached
				if (startTime < maxTry) {
					startTime += currentTimeoutValue;

					printLog("<--接收超时", "I");
					continue;
				}
				printLog("<--接收超时", "D");
				// Leaves isReceiveServerA false, which the code after the loop reports as blocked
				// UDP.
				break;
			} finally {
				// Runs after success, timeout and other exceptions, so the port is free before the
				// next attempt or testAnother binds it again.
				if (socketTest1 != null && !socketTest1.isClosed()) {
					socketTest1.close();
				}
			}
		}

		//
		// check the binding response
		//

		// test the Error field
		if (!isReceiveServerA) {
			printLog(
					"Socket timeout while receiving the response from server A.",
					"D");
			// No reply after both attempts is recorded as a category, not an error, so
			// isBlockedUDP answers true.
			di.setBlockedUDP();
			printLog("Node is not capable of UDP communication.", "D");

			recvTime = System.currentTimeMillis();
			printLog(
					new StringBuilder("Time:").append((recvTime - sendTime))
							.toString(), "I");

			return di;
		} else {
			// ma and ca may come back null here. An error attribute is checked first, then a
			// missing address becomes error 700.
			ma = (MappedAddressAttribute) receiveMH
					.getAttribute(MessageAttributeType.MappedAddress);
			if (ma != null) {
				printLog("reveive from A: mapped address is "
						+ ma.address.getAddress().getHostAddress() + ":"
						+ ma.port, "D");
			}

			ca = (ChangedAddressMessage) receiveMH
					.getAttribute(MessageAttributeType.ChangedAddress);
			if (ca != null) {
				printLog(
						new StringBuilder("serverB Address:")
								.append(ca.address.getAddress()
										.getHostAddress()).append(":")
								.append(ca.port).toString(), "D");
			}
		}

		// An error attribute takes priority: it is recorded and classification stops.
		ErrorCodeAttribute err = (ErrorCodeAttribute) receiveMH
				.getAttribute(MessageAttributeType.ErrorCode);
		if (err != null) {
			di.setError(err.responseCode, err.reason);
			printLog("Message header contains an Errorcode message attribute.",
					"D");

			recvTime = System.currentTimeMillis();
			printLog(
					new StringBuilder("Time:").append((recvTime - sendTime))
							.toString(), "I");
			return di;
		}

		// Both are required: ma for the public endpoint and the not-natted test, ca as the target
		// of testAnother.
		if (ma == null || ca == null) {
			di
					.setError(
							700,
							"The server is sending an incomplete response (Mapped Address and Changed Address message attributes are missing). The client should not retry.");
			printLog(
					"Response does not contain a Mapped Address or Changed Address message attribute.",
					"D");
			recvTime = System.currentTimeMillis();
			printLog(
					new StringBuilder("Time:").append((recvTime - sendTime))
							.toString(), "I");
			return di;
		}

		// Recorded before classification, so every later return carries the public endpoint.
		di.setPublicIP(ma.address.getAddress());
		di.setPublicPort(ma.port);

		// test if the client is natted
		if (ma.port == localPort
				&& ma.address.getAddress().equals(iaddress)) {

			// Node is not natted.
			printLog("Node is not natted.", "D");
			nodeNatted = false;
			// test if the address is bound to the interface
			if (isFullCone) {
				// servers mapped address
				di.setOpenAccess();
				printLog(
						"Node has open access to the Internet (or, at least the node is behind a full-cone NAT without translation).",
						"D");
				recvTime = System.currentTimeMillis();
				printLog(
						new StringBuilder("Time:").append((recvTime - sendTime))
								.toString(), "I");
				return di;
			} else {

				di.setSymmetricUDPFirewall();
				// This branch logs through LOGGER, so no INFO broadcast is sent for the finding.
				LOGGER.debug("Node is behind a symmetric UDP firewall.");
				recvTime = System.currentTimeMillis();
				printLog(
						new StringBuilder("Time:").append((recvTime - sendTime))
								.toString(), "I");
				return di;
			}
		} else {
			// node is behind a nat
			// test if the nat is a full cone nat
			printLog("Node is natted.", "D");
			nodeNatted = true;
			// For a natted node, a reply from a host other than the server is taken as full cone.
			if (isFullCone) {

				di.setFullCone();
				printLog("Node is behind a full-cone NAT.", "D");
				recvTime = System.currentTimeMillis();
				printLog(
						new StringBuilder("Time:").append((recvTime - sendTime))
								.toString(), "I");
				return di;
			} else {
				// Test1 was already performed -> perform Test1 disregarding
				// whether current address is used or other address
				DiscoveryInfo testinfo = testAnother();
				if (testinfo != null && !testinfo.isError()) {
					// Not symmetric: an earlier reply from another port on the server's host
					// selects restricted cone, and no such reply selects port-restricted cone.
					if (!testinfo.isSymmetric()) {

						if (receiveServerB) {
							printLog("限制型nat", "D");
							di.setRestrictedCone();

						} else if (!receiveServerB) {
							printLog("端口限制型nat", "D");
							di.setPortRestrictedCone();

						} else {
							return null;
						}

						recvTime = System.currentTimeMillis();
						printLog(
								new StringBuilder("Time:").append(
										(recvTime - sendTime)).toString(), "I");
						return di;
					}

					// Symmetric: di already carries the category that testAnother set.
					recvTime = System.currentTimeMillis();
					printLog(
							new StringBuilder("Time:")
									.append((recvTime - sendTime)).toString(),
							"I");
					return di;
				}
				// testinfo is null or an error
				recvTime = System.currentTimeMillis();
				// On null, di keeps its public endpoint but has no category, so every category
				// query answers false.
				printLog(
						new StringBuilder("Time:").append((recvTime - sendTime))
								.toString(), "I");
				return di;
			}

		}
	}

	/**
	 * 发送修改了ip与端口的数据
	 * 
	 * @return
	 * @throws IOException
	 * @throws ServerException
	 */
	private DiscoveryInfo testAnother() throws IOException, ServerException {

		// Same two-attempt budget as getDiscoveryInfo, with the same 2000 ms default step.
		int maxTry = 2000;
		int currentTimeoutValue = timeoutInitValue;
		int startTime = 0;
		DatagramSocket testsocket = null;
		do {
			try {
				testsocket = new DatagramSocket(null);
				testsocket.setReuseAddress(true);
				// Binds the same local endpoint as the first exchange so the two mapped addresses
				// can be compared for one local port.
				testsocket.bind(new InetSocketAddress(iaddress, localPort));
				// ...and send a change request message
				testsocket.setSoTimeout(currentTimeoutValue);
				StunMessage seC = new StunMessage(
						MessageHeaderType.BindingRequest);
				seC.generateTransactionId();
				AttributeBase cr = new ChangeRequest();
				seC.attributes.put(cr.type, cr);
				byte[] target = seC.toBytes();
				// Sent to the changed address from the first reply, not to stunServer.
				testsocket.send(new DatagramPacket(target, target.length,
						ca.address.getAddress(),
						ca.port));
				printLog(
						"Test another with changed address: Binding Request sent.",
						"D");
				StunMessage receiveSerC = new StunMessage();

				// Discards datagrams that do not match this request and reads again. A timeout on
				// any read ends the attempt.
				while (!receiveSerC.matches(seC)) {
					DatagramPacket receive = new DatagramPacket(
							new byte[200], 200);

					testsocket.receive(receive);

					printLog(
							"receive from server IP:port "
									+ receive.getAddress().getHostAddress()
									+ ":" + receive.getPort(), "D");

					receiveSerC = StunMessage.fromBytes(receive.getData());

					receiveSerC.parseAttributes(receive.getData());

				}

				// parse the message
				AddressAttributeBase mappedAddress_test1B = (MappedAddressAttribute) receiveSerC
						.getAttribute(MessageAttributeType.MappedAddress);

				if (mappedAddress_test1B != null) {
					printLog(
							"reveiveB mapped address is "
									+ mappedAddress_test1B.address.getAddress()
											.getHostAddress() + ":"
									+ mappedAddress_test1B.port, "D");
				}

				ErrorCodeAttribute err = (ErrorCodeAttribute) receiveSerC
						.getAttribute(MessageAttributeType.ErrorCode);
				if (err != null) {
					// The error is written to the shared di, and the caller sees it through
					// isError.
					di.setError(err.responseCode, err.reason);
					LOGGER.debug("Message header contains an Errorcode message attribute.");
					return di;
				}
				// try to determine symmetric NAT by comparing the mapped
				// address from Test2A with the Mapped Adress

				if (ma.port == mappedAddress_test1B.port
						&& ma.address.getAddress().equals(
								mappedAddress_test1B.address.getAddress())) {
					printLog("Node is Not behind a symmetric NAT.", "D");
					return di;
				} else {
					di.setSymmetric();
					printLog("Node is behind a symmetric NAT.", "D");
					return di;
				}

			} catch (SocketTimeoutException ste) {
				// timeout ... try again until the retry limit is reached
				if (startTime < maxTry) {
					printLog(
							"Test Another: Socket timeout while receiving the response.",
							"I");
					startTime += currentTimeoutValue;
				} else {
					printLog(
							"Test Another: Socket timeout while receiving the response. "
									+ " Maximum retry limit exceed. Give up.",
							"D");
					// Returning null rather than di tells the caller that no answer arrived at
					// all.
					return null;
				}
			} finally {
				// Frees the shared local port before the next attempt rebinds it.
				if (testsocket != null && !testsocket.isClosed()) {
					testsocket.close();
				}
			}
		} while (true);
	}

	/**
	 * Learns only the public address and port from one binding request, with at most two attempts.
	 * The only category it sets is blocked UDP, after repeated timeouts. It overwrites ma and ca,
	 * which testAnother reads.
	 */
	public DiscoveryInfo getIntenetAddress() throws IOException,
			ServerException {
		int maxTry = 2000;

		int startTime = 0;
		do {

			DatagramSocket socket1 = null;
			try {

				// A new result on each attempt, so the one returned after the final timeout holds
				// only the local port and the blocked flag.
				di = new DiscoveryInfo(iaddress);
				di.setLocalPort(localPort);

				socket1 = new DatagramSocket(null);
				socket1.setReuseAddress(true);
				socket1.bind(new InetSocketAddress(iaddress, localPort));
				// Connecting lets the packet below be sent without a destination, and the socket
				// then receives only from the server's address and port.
				socket1.connect(InetAddress.getByName(stunServer), port);
				// A fixed 2000 ms rather than timeoutInitValue, matching the fixed 2000 added to
				// startTime on each timeout.
				socket1.setSoTimeout(2000);

				StunMessage sendMH = new StunMessage(
						MessageHeaderType.BindingRequest);
				sendMH.generateTransactionId();

				AttributeBase changeRequest = new ChangeRequest();
				sendMH.attributes.put(changeRequest.type,
						changeRequest);
				byte[] data = sendMH.toBytes();
				socket1.send(new DatagramPacket(data, data.length));
				LOGGER.debug("Test 1: Binding Request sent.");
				StunMessage receiveMH = new StunMessage();
				while (!receiveMH.matches(sendMH)) {
					DatagramPacket receive = new DatagramPacket(
							new byte[200], 200);
					socket1.receive(receive);
					receiveMH = StunMessage.fromBytes(receive.getData());
					receiveMH.parseAttributes(receive.getData());
				}

				ma = (MappedAddressAttribute) receiveMH
						.getAttribute(MessageAttributeType.MappedAddress);
				ca = (ChangedAddressMessage) receiveMH
						.getAttribute(MessageAttributeType.ChangedAddress);

				ErrorCodeAttribute err = (ErrorCodeAttribute) receiveMH
						.getAttribute(MessageAttributeType.ErrorCode);
				// Unlike getDiscoveryInfo, an error does not return early. If an address is also
				// missing, error 700 then replaces the code and reason.
				if (err != null) {
					di.setError(err.responseCode, err.reason);
					LOGGER.debug("Message header contains an Errorcode message attribute.");
				}

				if (ma == null || ca == null) {

					di
							.setError(
									700,
									"The server is sending an incomplete response (Mapped Address and Changed Address message attributes are missing). The client should not retry.");
					LOGGER.debug("Response does not contain a Mapped Address or Changed Address message attribute.");
				} else {
					di
							.setPublicIP(ma.address.getAddress());
					di.setPublicPort(ma.port);

				}
				return di;
			} catch (SocketTimeoutException ste) {
				// node is not capable of udp communication
				if (startTime < maxTry) {
					printLog("Test 1: Socket timeout while receiving the response.",
							"I");
					startTime += 2000;
				} else {
					LOGGER.debug("Test 1: Socket timeout while receiving the response. "
							+ "Maximum retry limit exceed. Give up.");

					// Reached on the second timeout: startTime goes from 0 to 2000, and 2000 is
					// not below 2000.
					di.setBlockedUDP();
					LOGGER.debug("Node is not capable of UDP communication.");
					return di;
				}
			} finally {
				if (socket1 != null && !socket1.isClosed()) {
					socket1.close();
				}
			}

		} while (true);
	}
}
