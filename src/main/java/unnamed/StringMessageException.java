/*
 * A MessageAttributeException that carries only a detail message, with a fixed serialVersionUID
 * for Java serialization.
 */
package unnamed;

import de.javawi.jstun.attribute.MessageAttributeException;

public class StringMessageException extends MessageAttributeException {

	public static final long serialVersionUID = 3258409534426263605L;

	public StringMessageException(String detailMessage) {
		super(detailMessage);
	}

}
