/*
 * Checked exception with three constructors: no arguments, a message, or a cause.
 */
package unnamed;

@SuppressWarnings("serial")
public final class ScanException extends Exception {

  public ScanException() {
  }

  public ScanException(String message) {
    super(message);
  }

  public ScanException(Throwable cause) {
    super(cause);
  }

}
