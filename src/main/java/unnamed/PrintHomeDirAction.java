/*
 * Privileged action that returns the Java home's conf directory, with a trailing separator, when
 * it exists; otherwise it returns the lib directory.
 */
package unnamed;

import java.io.File;
import java.security.PrivilegedAction;

public final class PrintHomeDirAction implements PrivilegedAction {
    @Override
    public Object run() {

        String path = java.lang.System.getProperty("java.home");

        String sp = File.separator;
        String confPath = StringHelper.join(StringHelper.builder(path), sp, "conf");
        // For example, with java.home at /opt/jdk, the result is /opt/jdk/conf/ when that exists,
        // otherwise /opt/jdk/lib/.
        if (new File(confPath).exists()) {
            return StringHelper.builder(confPath).append(sp).toString();

        } else {
            return StringHelper.builder(path).append(sp).append("lib").append(sp).toString();
        }
    }
}
