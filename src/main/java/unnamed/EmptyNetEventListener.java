package unnamed;

import okhttp3.EventListener;

/**
 * Declares no members of its own, so it behaves exactly like EventListener.
 */
public class EmptyNetEventListener extends EventListener {
}
