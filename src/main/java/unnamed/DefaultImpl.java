package unnamed;

/**
 * The implementation that Defaults.instance holds.
 */
public class DefaultImpl implements Defaults {
}
