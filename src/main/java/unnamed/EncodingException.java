/*
 * A checked mail-layer exception that carries only a message string.
 */
package unnamed;

import javax.mail.MessagingException;

public class EncodingException extends MessagingException {

  public static final long serialVersionUID = 8058319293154708827L;

  public EncodingException(String message) {
    super(message);
  }
}
