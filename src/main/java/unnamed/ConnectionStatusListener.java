/*
 * Callback that receives a connection status change as a result string.
 */
package unnamed;

public interface ConnectionStatusListener {
	void OnConnectionStatusChanged(String result);
}
