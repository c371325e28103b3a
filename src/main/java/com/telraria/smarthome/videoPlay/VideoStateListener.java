/*
 * Callbacks for formatted time text, end of video, and each new frame bitmap with its file index.
 */
package com.telraria.smarthome.videoPlay;

import android.graphics.Bitmap;

public interface VideoStateListener {
    public void onTimeUpdate(String time);
    public void onVideoEnd();
    public void onBitmapUpdate(Bitmap videoCurrentBitmap, int fileIndex);
}
