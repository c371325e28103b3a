/*
 * A privileged action that opens a class-relative resource stream. It turns runtime failures into
 * IOException so callers handle a single checked exception.
 */
package unnamed;

import java.io.IOException;
import java.security.PrivilegedExceptionAction;

public final class ResourceStreamAction implements PrivilegedExceptionAction {

	public final Class clazz;
	public final String resourceName;

	public ResourceStreamAction(Class clazz, String resourceName) {
		this.clazz = clazz;
		this.resourceName = resourceName;
	}

	@Override
	public Object run() throws IOException {
		try {
			// getResourceAsStream returns null when no resource matches, and that null is passed
			// back as the result.
			return clazz.getResourceAsStream(resourceName);
		} catch (RuntimeException re) {
			IOException ioe = new IOException("ClassLoader.getResourceAsStream failed");
			// The original RuntimeException is kept as the cause.
			ioe.initCause(re);
			throw ioe;
		}
	}

}
