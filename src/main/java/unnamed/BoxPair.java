/*
 * Holds two ScalingList arrays side by side as public mutable fields.
 */
package unnamed;

public class BoxPair {

    public ScalingList[] first;
    public ScalingList[] second;
}
