/*
 * Hands out one path-resolving factory per class loader, unless the static instance is set, which
 * then overrides every loader; the two abstract methods turn a string or a file into a key.
 */
package unnamed;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class ClassLoaderScopedFactory {

    public static ClassLoaderScopedFactory instance;

    /**
     * Weak keys let an entry drop out once its class loader is otherwise unreachable.
     */
    public static Map<ClassLoader, ClassLoaderScopedFactory> loaderInstances = new WeakHashMap<>();

    public abstract String resolveKey(String opt);

    public abstract String resolveFileKey(File opt);

    /**
     * Synchronized, so concurrent first calls for one loader share a single cached
     * DefaultPathResolver.
     */
    public synchronized static ClassLoaderScopedFactory getInstance() {
        if(instance != null) {
            return instance;
        } else {
            ClassLoader classLoader = ByteUtil.getClassLoader();
            ClassLoaderScopedFactory factory = loaderInstances.get(classLoader);
            if(factory == null) {
                factory = new DefaultPathResolver();
                loaderInstances.put(classLoader, factory);
            }

            return factory;
        }
    }
}
