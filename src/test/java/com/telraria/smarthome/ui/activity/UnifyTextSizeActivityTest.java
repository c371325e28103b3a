/*
 * Sets the system font scale to 1.5 and builds one plain AppCompatActivity and two activities on
 * the unify base classes. The plain one reports 1.5, while both unify ones report 1, and the
 * UnifyTextSizeActivity one also has scaledDensity equal to density.
 */
package com.telraria.smarthome.ui.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnifyTextSizeActivityTest {

    /**
     * Empty subclasses give Robolectric concrete activities to build for each base class.
     */
    public static class PlainScreen extends AppCompatActivity {
    }

    public static class UnifiedScreen extends UnifyTextSizeAppCompatActivity {
    }

    public static class UnifiedPlainScreen extends UnifyTextSizeActivity {
    }

    private static float fontScale(Activity activity) {
        return activity.getResources().getConfiguration().fontScale;
    }

    @Test
    public void keepsFontScaleOneWhileTheSystemScalesText() {
        // Applies to activities built after this call.
        RuntimeEnvironment.setFontScale(1.5f);
        assertEquals(1.5f, fontScale(Robolectric.buildActivity(PlainScreen.class).setup().get()), 0f);
        assertEquals(1f, fontScale(Robolectric.buildActivity(UnifiedScreen.class).setup().get()), 0f);
        UnifiedPlainScreen plain = Robolectric.buildActivity(UnifiedPlainScreen.class).setup().get();
        assertEquals(1f, fontScale(plain), 0f);
        // With scaledDensity equal to density, sp sizes convert exactly as dp sizes do, so text is
        // not enlarged.
        assertEquals(plain.getResources().getDisplayMetrics().density,
                plain.getResources().getDisplayMetrics().scaledDensity, 0f);
    }
}
