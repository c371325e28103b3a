/*
 * Stand-in for the Alipay SDK's pay task (a billing service, not rebuilt). pay() does not reach
 * Alipay: it answers the way the SDK answers a user who closed the cashier without paying,
 * resultStatus "6001". Only test code may set resultStatus to "9000" (paid) to walk the paid path.
 */
package unnamed;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AliPayTask {
    /** The answer pay() gives; "6001" = the user did not pay. Tests alone may change it. */
    public static String resultStatus = "6001";

    public final Activity activity;

    public AliPayTask(Activity activity) {
        this.activity = activity;
    }

    public Map<String, String> pay(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        result.put("result", "9000".equals(resultStatus) ? orderInfo : "");
        result.put("memo", "9000".equals(resultStatus) ? "" : "user did not pay");
        return result;
    }
}
