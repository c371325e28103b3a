/*
 * Shares a single DefaultImpl through a constant that is implicitly public, static and final.
 */
package unnamed;

public interface Defaults {
    static Defaults instance = new DefaultImpl();
}
