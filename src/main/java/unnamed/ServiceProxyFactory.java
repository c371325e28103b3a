/*
 * Turns a service interface into a dynamic proxy whose calls go to a ServiceInvocationHandler,
 * built from the config and helper that a ConfigHolder derives from this factory and the data
 * handler.
 */
package unnamed;

import android.content.Context;

import java.lang.reflect.Proxy;

public class ServiceProxyFactory {

  public Context context;

  public ServiceProxyFactory(Context c) {
    context = c;
  }

  public <T> T createProxy(Class<T> serviceClass, DataHandler dataHandler) {
    ConfigBuilder configBuilder = new ConfigBuilder(this, dataHandler);
    ConfigHolder configHolder = new ConfigHolder(configBuilder);

    return (T) Proxy.newProxyInstance(serviceClass.getClassLoader(), new Class[] { serviceClass },
        new ServiceInvocationHandler(configHolder.config, serviceClass, configHolder.helper));
  }
}
