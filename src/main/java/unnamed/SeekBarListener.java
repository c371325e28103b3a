package unnamed;

import android.widget.SeekBar;

import com.telraria.smarthome.ui.view.SeekBarView;

/** Shows a SeekBarView's value (progress shifted by its minimum) as the bar moves. */
public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final SeekBarView view;

    public SeekBarListener(SeekBarView view) {
        this.view = view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        view.mTvValue.setText(Integer.toString(view.minValue + progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
