package unnamed;

import android.content.DialogInterface;

import com.telraria.smarthome.ui.view.SelectRegularTimeSegmentView;
import com.telraria.smarthome.ui.view.SelectTimeView;

/**
 * Confirm handler that copies the time chosen in the regular-segment view into the SelectTimeView.
 * It shows that time, ticks the view's checkbox and tells the view's listener.
 */
public class TimeSelectConfirmListener implements DialogInterface.OnClickListener {
	public final SelectTimeView view;
	public final SelectRegularTimeSegmentView regularView;

	public TimeSelectConfirmListener(SelectTimeView view, SelectRegularTimeSegmentView regularView) {
		this.view = view;
		this.regularView = regularView;
	}

	@Override
	public void onClick(DialogInterface dlg, int i) {
		view.monitorTime = regularView.getRegularTime();

		// 设置定时监控时间
		view.mTvMonitorTime.setText(view.monitorTime);

		// 选中复选框
		view.mCheckBox.setChecked(true);

		// The listener is optional; without one, only the view itself is updated.
		if (view.onTimeSelectedListener != null)
			view.onTimeSelectedListener.onTimeSelected(view.monitorTime);
	}
}
