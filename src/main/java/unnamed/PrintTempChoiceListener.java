/*
 * Multi-choice dialog listener that copies each checkbox toggle into the fragment's isPrintTemp
 * array.
 */
package unnamed;

import android.content.DialogInterface;

import com.telraria.smarthome.ui.fragment.LogInfoFragment;

public class PrintTempChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
	public final LogInfoFragment fragment;

	public PrintTempChoiceListener(LogInfoFragment fragment) {
		super();
		this.fragment = fragment;
	}
	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		// which is the item's position in the dialog, so it must be within the bounds of
		// isPrintTemp.
		fragment.isPrintTemp[which] = isChecked;
	}
}
