/*
 * startCounting cancels any earlier timer, shows the starting number and starts a
 * CountingDownTimer that is given this view and the finish listener; endCounting cancels and
 * hides. Visibility doubles as the state, so isCountingDownFinished is true before the first start
 * and after each end.
 */
package com.telraria.smarthome.ui.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telraria.smarthome.R;

import unnamed.CountingDownTimer;

/**
 * Shows a count-down number while a timer runs and is hidden otherwise.
 */
public class CountingDownView extends RelativeLayout {
    /**
     * Set to the start value by startCounting; getLeftNumber returns it.
     */
    public int currentNumber;
    public CountDownTimer mCountDownTimer;
    public TextView mTvCountingNumber;

    public CountingDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_counting_down, this);
        mTvCountingNumber = (TextView) findViewById(R.id.count_down_timer_view);
        setVisibility(View.GONE);
    }

    public void endCounting() {
        if (mCountDownTimer != null)
            mCountDownTimer.cancel();
        setVisibility(View.GONE);
    }

    public int getLeftNumber() {
        return currentNumber;
    }

    public boolean isCountingDownFinished() {
        return getVisibility() == View.GONE;
    }

    public void startCounting(int number, OnCountingDownFinishListener listener) {
        if (mCountDownTimer != null)
            mCountDownTimer.cancel();
        currentNumber = number;
        mTvCountingNumber.setText(Integer.toString(currentNumber));
        setVisibility(View.VISIBLE);
        // Total time is number seconds in milliseconds, ticking every 1000 ms, so 5 gives 5000 ms.
        // number must be at most 2147483 or number * 1000 overflows int.
        mCountDownTimer = new CountingDownTimer(this, number * 1000, 1000, listener);   // each 1 second refresh once
        mCountDownTimer.start();
    }


    public interface OnCountingDownFinishListener {
        void onCountingDownFinish();
    }
}
