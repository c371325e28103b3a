/*
 * Lets a BadgeView inside this layout be pulled out with a finger. On touch down the children are
 * searched recursively for a visible badge under the raw screen point. A hit hides the badge,
 * stores its center in this layout's coordinates and sets dragging. While dragging, every touch
 * event is consumed here, and dispatchDraw paints a circle at the badge's place joined to the
 * finger by a curved band, plus a copy of the badge under the finger. On release the badge
 * reappears if the band was still drawn; otherwise its drop method is called.
 */
package com.telraria.smarthome.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class DragTipsLayout extends LinearLayout {
    public Paint paint;
    /**
     * This layout's screen position, refreshed in each onLayout and subtracted from badge screen
     * coordinates to get local ones.
     */
    public int[] mLocationInScreen = new int[2];
    public float touchX = 0;
    public float touchY = 0;
    public float anchorX = 0;
    public float anchorY = 0;
    public float mCenterX;
    public float mCenterY;
    public boolean dragging;
    /**
     * Recomputed on every drawn drag frame; the release handler reads the last value to choose
     * between restoring and dropping.
     */
    public float radius = 10;

    public View targetView;
    public Path path;

    public DragTipsLayout(Context context) {
        super(context);
        init();
    }
    public DragTipsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void findTouchTarget(ViewGroup parent, float x, float y) {
        int count = parent.getChildCount();

        // The scan does not stop at a hit: each visible badge reached under the point is hidden,
        // and the last one visited becomes targetView.
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            if (child instanceof ViewGroup) {
                findTouchTarget((ViewGroup) child, x, y);
            } else if (child instanceof BadgeView && isTouchBadgeView(child, x, y)) {
                // 触摸点在 BadgeView 上
                dragging = true;
            }
        }
    }

    private void init() {
        setWillNotDraw(false);
        path = new Path();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(Color.RED);
    }

    private boolean isTouchBadgeView(View view, float x, float y) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        int left = location[0];
        int top = location[1];
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();

        if (view.getVisibility() == VISIBLE && y >= top && y <= bottom && x >= left && x <= right) {
            // An integer center minus this layout's offset: a badge spanning screen x 100 to 140
            // in a layout at screen x 20 gives mCenterX 100.
            mCenterX = (left + right) / 2 - mLocationInScreen[0];
            mCenterY = (top + bottom) / 2 - mLocationInScreen[1];
            this.targetView = view;
            this.targetView.setVisibility(INVISIBLE);
            return true;
        }
        return false;
    }

    public static final float DEFAULT_RADIUS = 10;

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (dragging) {
            // Shrinks by 1 px per 20 px of drag: 60 px away gives 7. At 100 px it reaches 5, after
            // which the circle and band are no longer drawn and a release drops the badge.
            radius = DEFAULT_RADIUS - (float) Math.sqrt(Math.pow(touchX - mCenterX, 2) + Math.pow(touchY - mCenterY, 2)) / 20;
            paint.setColor(Color.RED);
            if (radius > 5) {
                // These are offsets of length radius perpendicular to the drag line, so the band
                // has width at both ends. Float division never throws, so a purely vertical drag
                // yields an infinite slope and atan gives plus or minus pi/2.
                float xOff = (float) (radius * Math.sin(Math.atan((touchY - mCenterY) / (touchX - mCenterX))));
                float yOff = (float) (radius * Math.cos(Math.atan((touchY - mCenterY) / (touchX - mCenterX))));

                float offX1 = mCenterX - xOff;
                float offY1 = mCenterY + yOff;

                float offX2 = touchX;
                float offY2 = touchY;

                float offX3 = touchX + xOff;
                float offY3 = touchY - yOff;

                float offX4 = mCenterX + xOff;
                float offY4 = mCenterY - yOff;

                path.reset();
                path.moveTo(offX1, offY1);
                // Both curves bend through anchorX/anchorY, which tracks the midpoint of the
                // center and the finger during a move.
                path.quadTo(anchorX, anchorY, offX2 - xOff, offY2 + yOff);
                path.lineTo(offX3, offY3);
                path.quadTo(anchorX, anchorY, offX4, offY4);
                path.lineTo(offX1, offY1);

                canvas.drawCircle(mCenterX, mCenterY, radius, paint);
                canvas.drawPath(path, paint);
            }

            // The badge copy follows the finger even after the band vanishes. The paint turns
            // white for the text, and the next frame sets it back to red first.
            if (this.targetView != null) {
                String text = ((BadgeView) targetView).getText().toString();
                Rect rect = new Rect();
                paint.getTextBounds(text, 0, text.length(), rect);
                canvas.drawOval(new RectF(touchX - (targetView.getWidth() / 2), touchY - (targetView.getHeight() / 2), touchX + (targetView.getWidth() / 2), touchY + (targetView.getHeight() / 2)), paint);
                paint.setColor(Color.WHITE);
                canvas.drawText(text, touchX - rect.centerX(), touchY - rect.centerY(), paint);
            }
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Hit testing uses raw screen coordinates to match getLocationOnScreen; drawing
                // uses getX/getY, which are local to this layout.
                findTouchTarget(DragTipsLayout.this, ev.getRawX(), ev.getRawY());

                touchX = ev.getX();
                touchY = ev.getY();
                anchorX = touchX;
                anchorY = touchY;
                break;
            case MotionEvent.ACTION_MOVE:
                touchX = ev.getX();
                touchY = ev.getY();
                anchorX = (mCenterX + touchX) / 2f;
                anchorY = (mCenterY + touchY) / 2f;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (targetView != null) {
                    if (radius > 5) {
                        // 回弹
                        targetView.setVisibility(VISIBLE);
                    } else {
                        // 消失
                        ((BadgeView) targetView).drop();
                    }
                }
                targetView = null;
                dragging = false;
                break;
            default:
                break;
        }

        invalidate();

        // While dragging, children receive nothing; otherwise events pass through normally.
        if (dragging) {
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }


    public boolean isDragging() {
        return dragging;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        getLocationOnScreen(mLocationInScreen);
    }
}
