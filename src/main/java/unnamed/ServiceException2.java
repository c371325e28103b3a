package unnamed;

import javax.mail.MessagingException;

public class ServiceException2 extends MessagingException {
	public static final long serialVersionUID = -7092886778226268686L;

	/**
	 * Construct the exception with the specified detail message.
	 * 
	 * @param message
	 *            The detailed message
	 */
	public ServiceException2(String message) {
		super(message);
	}
}
