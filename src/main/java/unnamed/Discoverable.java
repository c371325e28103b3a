/*
 * An SLF4J Logger subtype that declares no members of its own.
 */
package unnamed;

import org.slf4j.Logger;

public interface Discoverable extends Logger {
}
