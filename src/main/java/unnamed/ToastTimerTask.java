/*
 * Timer task that shows a toast view again on each run while its remaining time lasts, then stops
 * the view's timer.
 */
package unnamed;

import com.telraria.smarthome.ui.view.ToastView;

import java.util.TimerTask;

public class ToastTimerTask extends TimerTask{
    public final ToastView toastView;

    public ToastTimerTask(ToastView toastView){
    	this.toastView = toastView;
    }

    @Override
    public void run() {
        // Each run takes 1000 off the time. A time of 2500 shows at 2500 and 1500, then at 500 the
        // timer is cancelled.
        if(toastView.time - 1000 >= 0){
            toastView.show();
            toastView.time = toastView.time - 1000;
        }else{
            toastView.timer.cancel();
        }
    }
}
