/*
 * Shows a custom toast built from a text layout, keeping one toast in a static field so that each
 * new instance cancels the previous toast before replacing it. The two constructors differ only in
 * taking literal text or a string resource. The setters and show act on that shared field, so
 * calling them on an older instance affects the newest toast.
 */
package com.telraria.smarthome.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telraria.smarthome.R;

import java.util.Timer;

import unnamed.ToastTimerTask;

public class ToastView {
    public static Toast toast;
    public Timer timer;
    public int time;

    public ToastView(Context context, String text) {
        View view = LayoutInflater.from(context).inflate(R.layout.toast_view,
                null);
        ((TextView) view.findViewById(R.id.toast_text)).setText(text);
        if (toast != null) {
            toast.cancel();
        }
        toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
    }

    public ToastView(Context context, int ID) {
        View view = LayoutInflater.from(context).inflate(R.layout.toast_view,
                null);
        ((TextView) view.findViewById(R.id.toast_text)).setText(ID);
        if (toast != null) {
            toast.cancel();
        }
        toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);

    }

    /**
     * Cancels whichever toast was created last; does nothing before any instance exists.
     */
    public static void cancel() {
        if (toast != null) {

            toast.cancel();

        }
    }

    public void setDuration(int duration) {
        toast.setDuration(duration);
    }

    public void setGravity(int gravity, int x, int y) {
        toast.setGravity(gravity, x, y);
    }

    /**
     * The task gets this instance and runs at once, then every 1000 ms until the timer is
     * cancelled.
     */
    public void setLongTime(int time) {
        this.time = time;
        timer = new Timer();
        timer.schedule(new ToastTimerTask(this), 0, 1000);
    }

    public void show() {
        toast.show();
    }

}
