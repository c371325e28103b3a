package unnamed;

/**
 * Declares no members of its own, so it behaves exactly like NetEventListener.
 */
public class EmptyNetEventListener extends NetEventListener {
}
