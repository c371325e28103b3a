/*
 * Toggles one weekday in a SelectDaysView's day mask when that day's image is tapped.
 */
package unnamed;

import android.view.View;

import com.telraria.smarthome.ui.view.SelectDaysView;

/** A tap on a day's image toggles that day's bit (bit 0 Sunday, bits 1 to 6 Monday to Saturday). */
public class DaysClickListener implements View.OnClickListener {
    public final SelectDaysView view;

    public DaysClickListener(SelectDaysView view) {
        this.view = view;
    }

    @Override
    public void onClick(View clicked) {
        int bit;
        if (clicked == view.ivSun) {
            bit = 0x01;
        } else if (clicked == view.ivMon) {
            bit = 0x02;
        } else if (clicked == view.ivTue) {
            bit = 0x04;
        } else if (clicked == view.ivWed) {
            bit = 0x08;
        } else if (clicked == view.ivThu) {
            bit = 0x10;
        } else if (clicked == view.ivFri) {
            bit = 0x20;
        } else if (clicked == view.ivSat) {
            bit = 0x40;
        } else {
            // Clicks from any other view leave the mask unchanged.
            return;
        }
        // XOR flips only the tapped day: mask 0x03 (Sunday, Monday) and a Monday tap give 0x01.
        // All the bits fit in the byte.
        view.setDays((byte) (view.getDays() ^ bit));
    }
}
