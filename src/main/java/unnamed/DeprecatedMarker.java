/*
 * Declares an empty interface, marked deprecated, with no members to implement.
 */
package unnamed;

@Deprecated
public interface DeprecatedMarker { }
