package unnamed;

/**
 * Implementation that does nothing.
 */
public class NoOpDelegate implements Delegate {

}
