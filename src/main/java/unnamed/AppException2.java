/*
 * Checked exception that carries only a detail message to the mail-messaging base class.
 */
package unnamed;

import javax.mail.MessagingException;

public class AppException2 extends MessagingException {

	public static final long serialVersionUID = 3974370223328268013L;

	public AppException2(String detailMessage) {
		super(detailMessage);
	}

}
