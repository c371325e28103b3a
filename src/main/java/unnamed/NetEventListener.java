/*
 * Base listener for each stage of a network call: call start, DNS lookup, connection with an
 * optional secure handshake, request headers and body, response headers and body, and finally call
 * end or failure. Every method is an empty no-op, so a subclass overrides only the events it
 * needs. NONE is a single shared instance, and factory wraps one listener in a Factory.
 */
package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

public abstract class NetEventListener {
	public void callStart(Call call) {}

	public void dnsStart(Call call, String domainName) {}

	public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {}

	public void connectStart(Call call, InetSocketAddress inetSocketAddress,
			Proxy proxy) {}

	public void secureConnectStart(Call call, Handshake handshake) {}

	public void secureConnectEnd(Call call, HandshakeResult handshakeResult) {}

	public void connectEnd(Call call, InetSocketAddress inetSocketAddress,
			Proxy proxy, Protocol protocol) {}

	public void connectFailed(Call call, InetSocketAddress inetSocketAddress,
			Proxy proxy, Protocol protocol, IOException ioe) {}

	public void connectionAcquired(Call call, Connection connection) {}

	public void connectionReleased(Call call, Connection connection) {}

	public void requestHeadersStart(Call call) {}

	public void requestHeadersEnd(Call call) {}

	public void requestBodyStart(Call call, long forDataSize) {}

	public void requestBodyEnd(Call call, long totalWrittenBytes) {}

	public void responseHeadersStart(Call call) {}

	public void responseHeadersEnd(Call call) {}

	public void responseBodyEnd(Call call) {}

	public void callFailed(Call call, IOException ioe) {}

	public void callEnd(Call call) {}

	public interface Factory {
	}

	/**
	 * Built once when the class loads and shared by every caller that uses NONE.
	 */
	public static final NetEventListener NONE = new EmptyNetEventListenerImpl();

	/**
	 * Each call creates a new FactoryImpl around the given listener.
	 */
	public static Factory factory(NetEventListener listener) {
		return new FactoryImpl(listener);
	}
}
