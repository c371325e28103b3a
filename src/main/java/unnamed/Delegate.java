package unnamed;

/**
 * A delegate with nothing it must do; NoOpDelegate is the one that does nothing.
 */
public interface Delegate {
}
