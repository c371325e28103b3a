/*
 * A BaseResp filled from a Bundle at construction, reporting type code 17.
 */
package unnamed;

import android.os.Bundle;

public class BundleItem extends BaseResp {

    public BundleItem(Bundle bundle) {
        super.readFromBundle(bundle);
    }

    @Override
    public int getType() {
        return 17;
    }
}
