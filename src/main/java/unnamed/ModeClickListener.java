/*
 * Click handler that applies one fixed mode. It writes 3 and 9 into the first two entries of the
 * levels array, disables the seek bar and leaves only the fourth radio button checked.
 */
package unnamed;

import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.telraria.smarthome.ui.fragment.DeviceFragment;

public class ModeClickListener implements View.OnClickListener {
	public final int levels[];
	public final SeekBar seekbar;
	public final RadioButton rb1;
	public final RadioButton rb2;
	public final RadioButton rb3;
	public final RadioButton rb4;
	public final RadioButton rb5;

	public ModeClickListener(DeviceFragment deviceFragment, int[] mlevels, SeekBar seekbar, RadioButton rb1,
			RadioButton rb2, RadioButton rb3, RadioButton rb4, RadioButton rb5) {
		super();
		// The caller's array is kept by reference, so the writes in onClick are visible to the
		// code that passed it in.
		this.levels = mlevels;
		this.seekbar = seekbar;
		this.rb1 = rb1;
		this.rb2 = rb2;
		this.rb3 = rb3;
		this.rb4 = rb4;
		this.rb5 = rb5;
	}

	@Override
	public void onClick(View v) {
		// levels needs at least two entries, or these writes throw ArrayIndexOutOfBoundsException.
		levels[0] = 3;
		levels[1] = 9;
		// Disabling the seek bar stops manual level changes while this mode is selected.
		seekbar.setEnabled(false);
		rb1.setChecked(false);
		rb2.setChecked(false);
		rb3.setChecked(false);
		rb4.setChecked(true);
		rb5.setChecked(false);
	}							
}
