package unnamed;

import android.os.CountDownTimer;

import com.telraria.smarthome.ui.view.CountingDownView;

/**
 * The timer behind a CountingDownView: each tick shows the seconds left; at the end the view is
 * hidden and the listener is told.
 */
public class CountingDownTimer extends CountDownTimer {
    public final CountingDownView view;
    public final CountingDownView.OnCountingDownFinishListener listener;

    public CountingDownTimer(CountingDownView view, long millisInFuture, long countDownInterval,
                             CountingDownView.OnCountingDownFinishListener listener) {
        super(millisInFuture, countDownInterval);
        this.view = view;
        this.listener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Rounded up, so a 5 s count shows 5, 4, 3, 2, 1.
        view.currentNumber = (int) ((millisUntilFinished + 999) / 1000);
        view.mTvCountingNumber.setText(Integer.toString(view.currentNumber));
    }

    @Override
    public void onFinish() {
        view.currentNumber = 0;
        view.endCounting();
        if (listener != null) {
            listener.onCountingDownFinish();
        }
    }
}
