/*
 * A final, checked IOException subtype whose only constructor is the implicit no-argument one.
 */
package unnamed;

import java.io.IOException;

public final class IoFailure extends IOException {
}
