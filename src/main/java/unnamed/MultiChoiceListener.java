/*
 * Copies each checkbox change from a multi-choice dialog into a caller-owned boolean array.
 */
package unnamed;

import android.content.DialogInterface;

import com.telraria.smarthome.ui.fragment.DeviceFragment;

public class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    /**
     * Stored by reference, so the caller reads the toggles; it needs one entry per dialog item.
     */
    public final boolean[] check;

    public MultiChoiceListener(DeviceFragment deviceFragment, boolean[] check) {
        this.check = check;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        //which表示点击的了哪個選項,isChecked表示选项是否选中
        check[which] = isChecked;
    }
}
