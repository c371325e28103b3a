/*
 * Draws video frames on a SurfaceView, stretching each bitmap to the view size given through
 * setPix, and lets the user tap a focus point on the picture. myDraw takes each frame, records its
 * size as the video resolution and keeps it so surfaceCreated can repaint the last frame once a
 * surface exists. When focus selection is on, touches store the point in view coordinates and
 * redraw the frame with a blue square around it. On finger lift the point is converted to frame
 * pixels, checked, and a FocusAreaWorker is started with this view.
 */
package com.telraria.smarthome.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.telraria.smarthome.R;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.ui.activity.VideoPlayerActivity;

import unnamed.FocusAreaWorker;

public class VideoPlayerView extends SurfaceView implements SurfaceHolder.Callback{

    public static final String TAG = "VideoPlayerView";

    public SurfaceHolder sfh;
    public Context mContext;
    //控制视频或图片是否镜像展示
    public boolean mMirrorView;
    public boolean isSelectFocusArea = false;
    public Bitmap bitmap = null;
    /**
     * Set from each frame's width in myDraw, as the height field is from its height; both stay 0
     * until the first frame arrives.
     */
    public int videoResolutionWidth;
    // 视图宽高
    public float viewWidth = 0, viewHeight = 0;
    //视频分辨率的高
    public int videoResolutionHeight;
    //拍照框点击位置（视图坐标）
    public float focusX, focusY;
    public Paint paintSelectRect, paint;

    private void modifyRedColor(){
        android.graphics.ColorMatrix cMatrix = new ColorMatrix();
        float[] array = cMatrix.getArray();
        array[0] = (float)1;
        if(VideoPlayerActivity.decibelLevel > 10.0) {
            array[4] = (float)-40;
        }else {
            array[4] = (float)-30;
        }
        array[6] = (float)1;
        array[12] = (float)1;
        cMatrix.set(array);
        paint.setColorFilter(new ColorMatrixColorFilter(cMatrix));
    }
    /**
     * Fills the whole view with the white fill paint first, then scales width and height by
     * separate ratios, so the frame is stretched to the view and its aspect ratio is not kept; a
     * 640x480 frame on a 1280x720 view is scaled by 2 and 1.5.
     */
    private void drawBitmap(Canvas canvas, Bitmap bitmap){
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);

        Matrix matrix = new Matrix();
        matrix.preScale(viewWidth / videoResolutionWidth, viewHeight / videoResolutionHeight);
        canvas.drawBitmap(bitmap, matrix, paint);
    }
    private void drawSelectRect(Canvas canvas, float selectX, float selectY){
        // Half the square's side is 30 frame pixels scaled to view pixels, truncated to an int;
        // for a 640-wide frame in a 1080-wide view that is 1.6875 * 30, which becomes 50.
        int rectRadius = (int)(viewWidth / videoResolutionWidth * 30);
        //以点击位置为中心画选择框
        canvas.drawRect(selectX-rectRadius, selectY-rectRadius, selectX+rectRadius, selectY+rectRadius, paintSelectRect);
    }
    public VideoPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public VideoPlayerView(Context context) {
        super(context);
        init(context);
    }
    private void init(Context context) {
        Log.i(TAG, "[VIDEO]init");
        mContext = context;
        mMirrorView = AppConfig.getAppConfig(mContext).getPictureMirrorView();
        sfh = this.getHolder();
        sfh.addCallback(this);
        sfh.setKeepScreenOn(true);

        initFocusArea();
        //init paint
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setDither(true);

        //init paintSelectRect
        paintSelectRect = new Paint();
        paintSelectRect.setColor(Color.BLUE);
        paintSelectRect.setStyle(Paint.Style.STROKE);
        paintSelectRect.setStrokeWidth(3f);
        paintSelectRect.setAntiAlias(true);
    }
    /**
     * The value -1 maps to a negative frame position, which isFocusAreaValid rejects, so no square
     * is drawn until the user touches the view.
     */
    public final void initFocusArea(){
        focusX = -1;
        focusY = -1;
    }
    private int[] positionConversToResolutionPos(float x1, float y1){
        // Inverse of the drawBitmap scaling. If viewWidth is still 0 the ratio is infinite or NaN,
        // and the int cast gives an extreme value or 0, which the validity check then rejects.
        return new int[]{(int)(videoResolutionWidth/viewWidth*x1),  (int)(videoResolutionHeight/viewHeight*y1)};
    }
    private boolean isFocusAreaValid(int x, int y){
        // Bounds are exclusive at both ends, so a point on row or column 0 is rejected as well.
        return (x > 0 && x < videoResolutionWidth) && (y > 0 && y < videoResolutionHeight);
    }

    public void myDraw(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        Canvas canvas = sfh.lockCanvas();
        // Stored even when no canvas is available, so surfaceCreated can draw this frame later.
        this.bitmap = bitmap;
        if (canvas == null) {
            return;
        }
        videoResolutionWidth = bitmap.getWidth();
        videoResolutionHeight = bitmap.getHeight();
        drawBitmap(canvas, bitmap);

        // The square is drawn only while selection mode is on and the stored point falls inside
        // the frame.
        int[] resolutionPos = positionConversToResolutionPos(focusX, focusY);
        if(isSelectFocusArea && isFocusAreaValid(resolutionPos[0], resolutionPos[1]))
            drawSelectRect(canvas, focusX, focusY);
        sfh.unlockCanvasAndPost(canvas);
    }
    //================ OnTouchEvent ================
    @SuppressLint({ "ResourceType", "ResourceType" })
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //禁止选择拍照范围时，交给父类处理
        if(!isSelectFocusArea)
            return super.onTouchEvent(event);

        // Every down, move and up event updates the point and redraws, so the square follows the
        // finger.
        focusX = event.getX();
        focusY = event.getY();
        int destX = (int)(videoResolutionWidth/viewWidth * focusX);
        int destY = (int)(videoResolutionHeight/viewHeight * focusY);

        //重画
        Canvas canvas = sfh.lockCanvas();
        if (canvas == null) {
            // The new point is already stored here, so the next myDraw frame will still show the
            // square there.
            return super.onTouchEvent(event);
        }
        if (bitmap != null)
            drawBitmap(canvas, bitmap);
        drawSelectRect(canvas, focusX, focusY);
        sfh.unlockCanvasAndPost(canvas);

        //抬起手指时
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The check and the worker run only on lift, using the frame coordinates computed
            // above.
            if(!isFocusAreaValid(destX, destY)) {
                AppContext.showToast(R.string.invalid_focus_area);
            }
            else {
                AppContext.showToast("destX:" + destX + ", destY:" + destY);

                new FocusAreaWorker(this).start();
            }
        }
        // Consuming the event keeps the following move and up events coming to this view.
        return true;
    }
    //================ 回调 ================
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.i(TAG, "[VIDEO]surfaceChanged");
    }
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i(TAG, "[VIDEO]surfaceCreated");
        // A frame that arrived before the surface existed is drawn as soon as the surface is
        // ready.
        if(bitmap != null)
            myDraw(bitmap);
    }
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i(TAG, "[VIDEO]surfaceDestroyed");
    }

    /**
     * These view sizes must be set before drawing; while they are 0, drawBitmap scales frames to
     * nothing.
     */
    public void setPix(float viewX, float viewY){
        viewWidth = viewX;
        viewHeight = viewY;
    }
    public void setIsSelectFocusArea(boolean isSelectFocusArea) {
        this.isSelectFocusArea = isSelectFocusArea;
        // Clears any earlier point each time the mode changes, so an old square is not drawn
        // again.
        initFocusArea();
    }
}
