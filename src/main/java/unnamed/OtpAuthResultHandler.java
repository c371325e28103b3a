/*
 * Passes the activity and scan result to ActivityResultHandler with null as the third argument,
 * and gives R.string.result_uri as its display title.
 */
package unnamed;

import android.app.Activity;

import com.google.zxing.client.android.R;

public final class OtpAuthResultHandler extends ActivityResultHandler {
   
   public OtpAuthResultHandler(final Activity activity, final ScanResult rawResult) {
      super(activity, rawResult, null);
   }
   
   @Override
   public int getDisplayTitle() {
      return R.string.result_uri;
   }
   
   static {
      (new String[1])[0] = "otpauth:";
      int[] buttons = new int[] { R.string.button_open_browser, R.string.button_share_by_email, R.string.button_share_by_sms, R.string.button_search_book_contents };
   }
}
