package com.telraria.smarthome.ui.view;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telraria.smarthome.R;

import unnamed.ConfirmParametersClickListener;
import unnamed.ResetParametersClickListener;

/**
 * Builds a dialog that provides six camera parameters for adjustment:
 * brightness, contrast ratio, saturation, tone, gamma, gain.
 * The confirmed values are handed to an OnPositiveButtonClickListener.
 *
 * @see OnPositiveButtonClickListener
 *
 */
public class CameraParametersSettingDialog {
	public Context mContext;
	/**
	 * These same bar instances back both the day and the night dialogs. Each getCamera*Dialog call
	 * therefore overwrites their defaults, enabled state and values.
	 */
	public SeekBarView cameraBrightness, cameraContrastRatio, cameraSaturation,
			cameraTone, cameraGamma, cameraGain;

	public TextView camera_parameters_default;

	/**
	 * Inflated once and set as the view of every dialog built from this instance. Show only one
	 * such dialog at a time, since a view can have only one parent.
	 */
	public LinearLayout layout;
	/**
	 * Initialize a camera parameters setting dialog with input context.
	 *
	 * @param context  Context of application.
	 */
	public CameraParametersSettingDialog(Context context) {
		this.mContext = context;
		layout = (LinearLayout) LayoutInflater.from(mContext).inflate(
				R.layout.camera_parameters, null);

		cameraBrightness = (SeekBarView) layout.findViewById(R.id.brightness);
		cameraContrastRatio = (SeekBarView) layout.findViewById(R.id.contrast_ratio);
		cameraSaturation = (SeekBarView) layout.findViewById(R.id.saturation);
		cameraTone = (SeekBarView) layout.findViewById(R.id.tone);
		cameraGamma = (SeekBarView) layout.findViewById(R.id.gamma);
		cameraGain = (SeekBarView) layout.findViewById(R.id.gain);
		camera_parameters_default = (TextView) layout.findViewById(R.id.camera_parameters_default);
		// The reset listener receives this object so it can reach all six bars.
		camera_parameters_default.setOnClickListener(new ResetParametersClickListener(this));
	}

	/**
	 * According to the passed <code> int [] </ code> to assign.
	 *
	 * @param p the int[] group storeing initial message.
	 * @return an AlertDialog.Builder instance provided to produce Dialog instance.
	 */
	private AlertDialog.Builder getCameraParametersDialog(int[] p,
											  final OnPositiveButtonClickListener listener) {

		// p needs at least six entries, ordered brightness, contrast ratio, saturation, tone,
		// gamma, gain.
		cameraBrightness.setValue(p[0]);
		cameraContrastRatio.setValue(p[1]);
		cameraSaturation.setValue(p[2]);
		cameraTone.setValue(p[3]);
		cameraGamma.setValue(p[4]);
		cameraGain.setValue(p[5]);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.camera_parameters);
		if (layout.getParent() != null) {
			((ViewGroup) layout.getParent()).removeView(layout);
		}
		builder.setView(layout);
		// The confirm listener gets this object so it can read the bars back into the array handed
		// to listener.
		builder.setPositiveButton(R.string.ok, new ConfirmParametersClickListener(this, listener));

		// Cancel has no listener, so the dialog just closes and nothing is reported.
		builder.setNegativeButton(mContext.getString(R.string.cancel), null);
		return builder;
	}

	/**
	 * A dialog for the daytime camera parameters, with saturation adjustable.
	 *
	 * @param p the int[] storeing initial message.
	 * @param listener Parameters Listener instance will be included in the operation
	 *                           of confirming the parameters.
	 * @return the AlertDialog.Builder instance.
	 * @see #getCameraParametersDialog(int[], OnPositiveButtonClickListener)
	 */
	public AlertDialog.Builder getCameraDayParametersDialog(int[] p,
                                                final OnPositiveButtonClickListener listener) {

		cameraBrightness.setDefaultValue(12);
		cameraContrastRatio.setDefaultValue(18);
		cameraSaturation.setDefaultValue(60);
		cameraTone.setDefaultValue(0);
		cameraGamma.setDefaultValue(100);
		cameraGain.setDefaultValue(0);
		// Must be re-enabled explicitly, because the night dialog disables this same bar.
		cameraSaturation.setEnabled(true);
		return getCameraParametersDialog(p, listener);
	}

	/**
	 * A dialog for the night camera parameters, with saturation disabled.
	 *
	 * @param p  the int[] storeing initial message.
	 * @param listener Parameters Listener instance will be included in the operation
	 *                           of confirming the parameters.
	 * @return the AlertDialog.Builder instance.
	 * @see #getCameraParametersDialog(int[], OnPositiveButtonClickListener)
	 */
	public AlertDialog.Builder getCameraNightParametersDialog(int[] p,
                                                  final OnPositiveButtonClickListener listener) {

		cameraBrightness.setDefaultValue(20);
		cameraContrastRatio.setDefaultValue(16);
		cameraSaturation.setDefaultValue(0);
		cameraTone.setDefaultValue(0);
		cameraGamma.setDefaultValue(130);
		cameraGain.setDefaultValue(0);
		// Saturation is fixed at night; its default is 0, but it is still set from p[2].
		cameraSaturation.setEnabled(false);
		return getCameraParametersDialog(p, listener);
	}

	/**
	 * Receives the confirmed values in the same order as the array passed in.
	 */
	public interface OnPositiveButtonClickListener {
		/**
		 * Callback when parameters dialog positive button clicked.
		 * @param p the six parameters: brightness, contrast ratio, saturation, tone, gamma, gain.
		 */
		void onPositiveButtonClicked(int p[]);
	}

}
