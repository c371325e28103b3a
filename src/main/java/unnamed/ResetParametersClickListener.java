/*
 * Holds the dialog it was made for and works only on its bar fields. Nothing is sent or saved
 * here; the reset reaches the bars only through their restoreDefaultValue.
 */
package unnamed;

import android.view.View;

import com.telraria.smarthome.ui.view.CameraParametersSettingDialog;

/** "Default" on the camera parameters dialog puts all six bars back to their default values. */
public class ResetParametersClickListener implements View.OnClickListener {
    public final CameraParametersSettingDialog dialog;

    public ResetParametersClickListener(CameraParametersSettingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.cameraBrightness.restoreDefaultValue();
        dialog.cameraContrastRatio.restoreDefaultValue();
        dialog.cameraSaturation.restoreDefaultValue();
        dialog.cameraTone.restoreDefaultValue();
        dialog.cameraGamma.restoreDefaultValue();
        dialog.cameraGain.restoreDefaultValue();
    }
}
