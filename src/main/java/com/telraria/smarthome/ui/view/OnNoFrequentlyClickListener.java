/*
 * A base click listener that limits clicks per view. Each click time is stored in a map keyed by
 * the clicked view. onClickEvent runs only when more than one second has passed since that view's
 * last click; otherwise onClickFrequently runs, which shows a toast unless a subclass overrides
 * it.
 */
package com.telraria.smarthome.ui.view;

import android.annotation.SuppressLint;
import android.view.View;

import com.telraria.smarthome.R;
import com.telraria.smarthome.app.AppContext;

import java.util.HashMap;

/**
 * <p>限制点击过快设置，默认只允许1秒内只能点击视图一次</p>
 *
 */
public abstract class OnNoFrequentlyClickListener implements View.OnClickListener {

    public final int MIN_INTERVAL = 1000;//默认最小点击间隔为1秒
    //记录每个点击事件上一次点击的时间，此处应该是唯一的，需要用hashmap
    public HashMap<View, Long> previousClickTimeMap = new HashMap<>();
    public long currentTime = 0;

    /**
     * <p>点击事件,在子类中实现
     *
     * @param v-view
     */
    public abstract void onClickEvent(View v);

    /**
     * <p>点击距离过进事件，默认为toast频繁点击吐丝
     *
     * @param v-view
     */
    @SuppressLint("ResourceType")
    public void onClickFrequently(View v) {
        AppContext.showToast(R.string.click_frequently);
    }

    @Override
    public void onClick(View v) {
        currentTime = System.currentTimeMillis();

        Long l = previousClickTimeMap.get(v);
        long previousClickTime = 0;
        if (l != null) {
            previousClickTime = l.longValue();
        }

        // A first click compares against 0 and always passes. A refused click still stores its
        // time, so tapping every 600 ms keeps being refused.
        if ((currentTime - previousClickTime) > MIN_INTERVAL) {
            previousClickTimeMap.put(v, currentTime);
            onClickEvent(v);
        } else {
            previousClickTimeMap.put(v, currentTime);
            onClickFrequently(v);
        }
    }
}
