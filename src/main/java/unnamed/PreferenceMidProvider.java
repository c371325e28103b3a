/*
 * Reads a stored id string from the app's default SharedPreferences. Reads are serialized on this
 * object, and the provider always reports itself enabled.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public final class PreferenceMidProvider extends ContextTask {
    public PreferenceMidProvider(final Context context) {
        super(context);
    }

    @Override
    public final String getName() {
        synchronized (this) {
            Log.i("MID", "read mid from sharedPreferences");
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            // The preference key is stored encoded and decoded through ByteUtil before lookup.
            String encoded = ByteUtil.decode("4kU71lN96TJUomD1vOU9lgj9Tw==");
            // Returns null when nothing is stored under the key.
            String mid = sp.getString(encoded, null);

            return mid;
        }
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }
}
