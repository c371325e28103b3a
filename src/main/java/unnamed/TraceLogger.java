package unnamed;

public interface TraceLogger
{
  public abstract void traceError(String paramString1, String paramString2);

  public abstract void traceException(String paramString1, String paramString2, Exception paramException);

  public abstract void traceDebug(String paramString1, String paramString2);
}
