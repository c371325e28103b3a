/*
 * Enum of front light choices with a lookup of the stored one.
 */
package unnamed;

import android.content.SharedPreferences;

/**
 * Front light setting, stored in the shared preferences.
 */
public enum FrontLightMode {
    ON, AUTO, OFF;

    public static FrontLightMode fromPreferences(SharedPreferences prefs) {
        FrontLightMode mode;
        String currentSetting = prefs.getString("preferences_front_light_mode", OFF.toString());
        if (currentSetting != null) {
            // A missing key yields OFF; a stored name matching no constant makes valueOf throw
            // IllegalArgumentException.
            mode = FrontLightMode.valueOf(currentSetting);
        } else {
            mode = OFF;
        }
        return mode;
    }

}
