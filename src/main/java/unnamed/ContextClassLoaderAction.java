/*
 * Privileged action that returns the current thread's context class loader, or null if reading it
 * throws SecurityException.
 */
package unnamed;

import java.security.PrivilegedAction;

public final class ContextClassLoaderAction implements PrivilegedAction
{
  @Override
  public Object run()
  {
    ClassLoader cl = null;
    try
      {
        cl = Thread.currentThread().getContextClassLoader();
      }
    catch (SecurityException ex)
      { /* Ignore */ }
    return cl;
  }
}
