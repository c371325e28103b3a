/*
 * Draws a price label on a canvas. Both price strings are measured with paints whose text size
 * scales with the screen. onDraw uses those measurements to place a struck-through original price
 * followed by a red discount price, or the original price alone in red. update keeps measurements
 * in step with the strings: it replaces them, re-measures and invalidates, whereas writing the
 * public fields directly leaves the old bounds in use.
 */
package com.telraria.smarthome.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import java.math.BigDecimal;

import com.telraria.smarthome.R;

public class DiscountView extends View {
    public Paint mOriginalPricePaint;
    public Paint mRealPricePaint;
    public String mOriginalPrice;
    public String mDiscountPrice;
    public Rect mOriginalPriceRect;
    public int mOriginalPriceWidth;
    public int mOriginalPriceHeight;
    public int mRealPriceWidth;
    public int mRealPriceHeight;
    public Rect mRealPriceRect;
    public Context mContext;
    public float textSize;

    public DiscountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mOriginalPrice = "";
        mDiscountPrice = "";
        init();
    }

    public DiscountView(Context context, String originalPrice, String discountPrice) {
        super(context);
        mContext = context;
        this.mOriginalPrice = originalPrice;
        this.mDiscountPrice = discountPrice;
        init();
    }

    private void init() {
        mOriginalPricePaint = new Paint();
        mRealPricePaint = new Paint();

        mOriginalPricePaint.setColor(ContextCompat.getColor(mContext, R.color.gray));
        mRealPricePaint.setColor(Color.RED);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        // Scales from a 1080 by 1920 reference, taking the smaller ratio: a 720 by 1280 screen
        // gives 0.667 and a 75 * 0.667 = 50 px text size, while 1080 by 2340 gives 1.0 and 75 px.
        float ratio = Math.min(screenWidth / 1080f, screenHeight / 1920f);
        textSize = 75 * ratio;
        mOriginalPricePaint.setTextSize(textSize);
        mRealPricePaint.setTextSize(textSize);

        mOriginalPricePaint.setAntiAlias(true);
        mRealPricePaint.setAntiAlias(true);
        measureTextSize();
    }

    private void measureTextSize() {
        /**
         * @getTextBounds(String text, int start, int end, Rect bounds)方法参数含义为：
         * text - 测量的文本，其中start和end表示测量的开始和结束位置(长度是end-start)，
         * bounds表示文本周围的最小矩形范围，即文本宽度和高度可从该参数中获取。
         */
        mOriginalPriceRect = new Rect();
        // The width sets both the strike bar length and where the discount price starts; the
        // height places the bar.
        mOriginalPricePaint.getTextBounds(mOriginalPrice, 0, mOriginalPrice.length(), mOriginalPriceRect);
        mOriginalPriceWidth = mOriginalPriceRect.width();
        mOriginalPriceHeight = mOriginalPriceRect.height();

        mRealPriceRect = new Rect();
        mRealPricePaint.getTextBounds(mDiscountPrice, 0, mDiscountPrice.length(), mRealPriceRect);
        mRealPriceWidth = mRealPriceRect.width();
        mRealPriceHeight = mRealPriceRect.height();
    }

    /**
     * Only requests a redraw; the strings are untouched, so the same prices are drawn again.
     */
    public void clearText() {
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.getWidth();
        canvas.getHeight();
        // Prices are compared as numbers when both parse, otherwise as strings. Only when the
        // original is greater than the discount are both prices drawn. Otherwise only the original
        // price is drawn in red.
        int ret = comparePrices(mOriginalPrice, mDiscountPrice);
        if (ret > 0) {
            // 中划线
            canvas.drawText(mOriginalPrice, 0, textSize, mOriginalPricePaint);
            // The strike bar is a 5 px band: for a 40 px tall original it spans y 40 to 45, and x
            // from 0 to width + 5.
            canvas.drawRect(0, (mOriginalPriceHeight)/2 + 20, mOriginalPriceWidth + 5, (mOriginalPriceHeight)/2 + 25, mOriginalPricePaint);
            // Starts 20 px right of the original's measured width, on the same textSize baseline.
            canvas.drawText(mDiscountPrice + mContext.getString(R.string.yuan), mOriginalPriceWidth + 20, textSize, mRealPricePaint);
        } else if (ret <= 0){
            canvas.drawText(mOriginalPrice + mContext.getString(R.string.yuan), 0, textSize, mRealPricePaint);
        }
    }

    private int comparePrices(String a, String b) {
        try {
            // BigDecimal compareTo ignores scale, so "12.50" and "12.5" count as equal here. If
            // either string fails to parse, the fallback compares them character by character
            // instead.
            return new BigDecimal(a.trim()).compareTo(new BigDecimal(b.trim()));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    public void update(String originalPrice, String discountPrice) {
        mOriginalPrice = originalPrice;
        mDiscountPrice = discountPrice;
        measureTextSize();
        invalidate();
    }
}
