/*
 * As a TimerTask, it runs on the Timer's background thread after whatever delay the scheduler set.
 * It gets the input method service from the fragment's context and asks it to show the keyboard
 * for the field.
 */
package unnamed;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.telraria.smarthome.ui.fragment.DeviceFragment;

import java.util.TimerTask;

/** Opens the soft keyboard for the device-name field once it has focus. */
public class OpenInputMethodTask extends TimerTask {
    public final DeviceFragment fragment;
    public final EditText editText;

    public OpenInputMethodTask(DeviceFragment fragment, EditText editText) {
        this.fragment = fragment;
        this.editText = editText;
    }

    @Override
    public void run() {
        InputMethodManager imm = (InputMethodManager) fragment.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT is a soft request, so the system may choose not to show the keyboard.
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
