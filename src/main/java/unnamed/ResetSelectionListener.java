/*
 * Click handler that resets a DeviceFragment selection: it zeroes the first two entries of the
 * shared values array, disables the seek bar, and leaves only the first of five radio buttons
 * checked.
 */
package unnamed;

import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.telraria.smarthome.ui.fragment.DeviceFragment;

public class ResetSelectionListener implements View.OnClickListener
{
	public final int[] values;
	public final SeekBar seekbar;
	public final RadioButton radioButton1;
	public final RadioButton radioButton2;
	public final RadioButton radioButton3;
	public final RadioButton radioButton4;
	public final RadioButton radioButton5;

	public ResetSelectionListener(DeviceFragment fragment, int[] values, SeekBar seekbar, RadioButton radioButton1, RadioButton radioButton2, RadioButton radioButton3, RadioButton radioButton4, RadioButton radioButton5)
	  {
		  this.values = values;
		  this.seekbar = seekbar;
		  this.radioButton1 = radioButton1;
		  this.radioButton2 = radioButton2;
		  this.radioButton3 = radioButton3;
		  this.radioButton4 = radioButton4;
		  this.radioButton5 = radioButton5;
	  }
	  
	  @Override
	  public void onClick(View view)
	  {
	    // values needs at least two entries, and the writes go into the caller's own array, so its
	    // holder sees the reset.
	    values[0] = 0;
	    values[1] = 0;
	    seekbar.setEnabled(false);
	    
	    // All five buttons are set explicitly, so the result is the same whatever was checked
	    // before.
	    radioButton1.setChecked(true);
	    radioButton2.setChecked(false);
	    radioButton3.setChecked(false);
	    radioButton4.setChecked(false);
	    radioButton5.setChecked(false);
	  }

}
