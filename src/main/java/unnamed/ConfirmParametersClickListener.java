package unnamed;

import android.content.DialogInterface;

import com.telraria.smarthome.ui.view.CameraParametersSettingDialog;

/**
 * OK on the camera parameters dialog: the six bars are read back (brightness, contrast ratio,
 * saturation, tone, gamma, gain) and handed to the listener.
 */
public class ConfirmParametersClickListener implements DialogInterface.OnClickListener {
    public final CameraParametersSettingDialog dialog;
    public final CameraParametersSettingDialog.OnPositiveButtonClickListener listener;

    public ConfirmParametersClickListener(CameraParametersSettingDialog dialog,
                                          CameraParametersSettingDialog.OnPositiveButtonClickListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        int[] p = new int[]{
                dialog.cameraBrightness.getValue(),
                dialog.cameraContrastRatio.getValue(),
                dialog.cameraSaturation.getValue(),
                dialog.cameraTone.getValue(),
                dialog.cameraGamma.getValue(),
                dialog.cameraGain.getValue()};
        if (listener != null) {
            listener.onPositiveButtonClicked(p);
        }
    }
}
