/*
 * okhttp3 Dns that resolves a hostname with InetAddress.getAllByName and returns every address as
 * a fixed-size list.
 */
package unnamed;

import okhttp3.Dns;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

public class SystemDns
  implements Dns
{
  public List<InetAddress> lookup(String hostname) throws UnknownHostException
  {
    if (hostname == null) {
      throw new UnknownHostException("hostname == null");
    }
    try
    {
      return Arrays.asList(InetAddress.getAllByName(hostname));
    }
    catch (NullPointerException e)
    {
      // A NullPointerException from the platform lookup is rethrown as UnknownHostException with
      // the NPE as its cause. Callers therefore see only the declared exception.
      UnknownHostException unknownHost = new UnknownHostException("Broken system behaviour for dns lookup of " + hostname);
      unknownHost.initCause(e);
      throw unknownHost;
    }
  }
}
