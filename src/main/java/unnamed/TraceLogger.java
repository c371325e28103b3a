/*
 * Logging contract with error, exception and debug trace methods, each taking a tag and a message.
 */
package unnamed;

public interface TraceLogger
{
  public abstract void traceError(String tag, String message);

  public abstract void traceException(String tag, String message, Exception e);

  public abstract void traceDebug(String tag, String message);
}
