/*
 * Extends VideoStateListener with start, stop and timeout callbacks for live video.
 */
package com.telraria.smarthome.videoPlay;

public interface RealTimeVideoStateListener extends  VideoStateListener{
    public  void onVideoStop();
    public void onVideoStart();
    public void onVideoTimeout();
}
