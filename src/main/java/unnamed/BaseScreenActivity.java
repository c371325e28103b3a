/*
 * A response object that fills itself from a Bundle and reports type 2.
 */
package unnamed;

import android.os.Bundle;

public class BaseScreenActivity extends BaseResp {

    public BaseScreenActivity(Bundle bundle) {
        super.readFromBundle(bundle);
    }

    @Override
    public int getType() {
        return 2;
    }
}
