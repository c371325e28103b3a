package unnamed;

import java.io.File;
import java.security.PrivilegedAction;

/**
 * Reads the <tt>java.home</tt> system property and uses it (together with Java-specific path
 * pieces) to construct the resulting configuration path.
 *
 */
public final class JavaHomeConfPathAction implements PrivilegedAction {

    /**
     * Initializes a new instance of {@code JavaHomeConfPathAction}.
     */
    public JavaHomeConfPathAction() {
        super();
    }

    /**
     * Returns the <tt>conf</tt> directory under <tt>java.home</tt> if it exists, else its <tt>lib</tt> directory.
     */
    @Override
    public Object run() {
        // Run as a PrivilegedAction so the property and file checks can be done under
        // doPrivileged.
        String javaHome = System.getProperty("java.home");
        String config = StringHelper.join(StringHelper.builder(javaHome), File.separator, "conf");
        File file = new File(config);
        // Prefers conf and falls back to lib without checking that lib exists; both results end
        // with a separator, e.g. "<java.home>/conf/".
        if (file.exists()) {
            return StringHelper.builder(config).append(File.separator).toString();
        }
        return StringHelper.builder(javaHome).append(File.separator).append("lib").append(File.separator).toString();
    }

}
