/*
 * Paints the camera scan overlay: a dimmed mask around a centred square frame, the frame's white
 * outline, and dots for possible result points. addPossibleResultPoint adds to a list capped at
 * MAX_POINTS, and drawViewfinder empties it. Both share that list with onDraw under its lock and
 * request a redraw with postInvalidate.
 */
package com.telraria.smarthome.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * The scan screen's overlay: darkens everything outside a centred square frame and draws the
 * possible result points the decoder reports.
 */
public final class ViewfinderView extends View {
    private static final int MASK_COLOR = 0x60000000;
    private static final int FRAME_COLOR = 0xFFFFFFFF;
    private static final int POINT_COLOR = 0xC0FFBD21;
    private static final int MAX_POINTS = 20;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<ResultPoint> possibleResultPoints = new ArrayList<ResultPoint>();

    public ViewfinderView(Context context) {
        super(context);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The scan frame: a centred square of 5/8 of the shorter side. */
    public Rect getFramingRect() {
        // Example: a 720 x 1280 view gives a side of 450, left 135 and top 415, so the frame spans
        // 135 to 585 across and 415 to 865 down.
        int side = Math.min(getWidth(), getHeight()) * 5 / 8;
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Rect frame = getFramingRect();
        int width = getWidth();
        int height = getHeight();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(MASK_COLOR);
        // Four bands cover everything outside the frame without overlapping: full-width strips
        // above and below it, and side pieces only between its top and bottom.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(FRAME_COLOR);
        canvas.drawRect(frame, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(POINT_COLOR);
        synchronized (possibleResultPoints) {
            for (ResultPoint point : possibleResultPoints) {
                // Each point is scaled by frame size over view size and shifted to the frame
                // corner, so (0,0) lands at the frame's top-left; Math.max keeps a zero size
                // before layout from dividing by zero.
                canvas.drawCircle(frame.left + point.getX() * frame.width() / Math.max(width, 1),
                        frame.top + point.getY() * frame.height() / Math.max(height, 1), 6, paint);
            }
        }
    }

    /** Clears the points of the last frame and redraws. */
    public void drawViewfinder() {
        synchronized (possibleResultPoints) {
            possibleResultPoints.clear();
        }
        postInvalidate();
    }

    public void addPossibleResultPoint(ResultPoint point) {
        synchronized (possibleResultPoints) {
            possibleResultPoints.add(point);
            // Past MAX_POINTS the oldest point is dropped, so only the 20 latest are kept.
            if (possibleResultPoints.size() > MAX_POINTS) {
                possibleResultPoints.remove(0);
            }
        }
        // postInvalidate() rather than invalidate() lets this be called off the UI thread.
        postInvalidate();
    }
}
