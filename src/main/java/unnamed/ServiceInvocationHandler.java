package unnamed;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Receives every call on a proxy that ServiceProxyFactory creates. No service stands behind
 * it here, so each call throws.
 */
public class ServiceInvocationHandler implements InvocationHandler {
    public final ConfigData config;
    public final Class<?> serviceClass;
    public final ConfigHelper helper;

    public ServiceInvocationHandler(ConfigData config, Class<?> serviceClass, ConfigHelper helper) {
        this.config = config;
        this.serviceClass = serviceClass;
        this.helper = helper;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        throw new UnsupportedOperationException(serviceClass.getName() + "." + method.getName());
    }
}
