/*
 * A BaseResp subclass whose getType always reports the fixed type code 18.
 */
package unnamed;

public class ConstantEighteenProvider
        extends BaseResp {

    @Override
    public int getType() {
        return 18;
    }
}
