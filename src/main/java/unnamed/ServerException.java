/*
 * An exception that carries only a message and sits under jstun's MessageHeaderException.
 */
package unnamed;

import de.javawi.jstun.header.MessageHeaderException;

public class ServerException extends MessageHeaderException {

	public static final long serialVersionUID = 3544393617029607478L;
	public ServerException(String message) {
		super(message);
	}
}
