/*
 * Plays one step of a recorded video: it reads the record at the activity's front offset, acts on
 * its tag and moves front past it. Each record has a 10-byte header, a 2-byte big-endian delay, a
 * 4-byte ASCII tag and a 4-byte little-endian size, followed by the payload. "00dc" records are
 * decoded into activity.bitmap and announced with an UPDATE message carrying a percent, while
 * other tags are skipped. The task re-posts activity.taskVideoPlay itself: before reading when the
 * delay was nonzero, and afterwards, with the newly read delay, when it was zero.
 */
package unnamed;

import android.graphics.BitmapFactory;
import android.os.Message;

import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.ui.activity.DoorViewVideoPlayActivity;

import java.io.RandomAccessFile;
import java.util.TimerTask;

public class VideoFrameTask extends TimerTask {
    public final DoorViewVideoPlayActivity activity;

    public VideoFrameTask(DoorViewVideoPlayActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        RandomAccessFile file;
        try {
            // temp snapshots the delay so the early and late posts follow one decision even after
            // a frame changes activity.delay.
            int temp = activity.delay;
            if(temp != 0){
                activity.mHandler.postDelayed(activity.taskVideoPlay, activity.delay);
            }
            file = new RandomAccessFile(activity.videoPath, "r");
            file.seek(activity.front+2);
            byte[] head = new byte[8];
            // Fewer than 8 header bytes means the end of the data: STOP is sent and the method
            // returns before the closing post.
            if(file.read(head, 0, 8) < 8){

                Log.i("VideoPlayerActivity","[VIDEO]reach file paly sotp");

                Message msg = Message.obtain(activity.mHandler, DoorViewVideoPlayActivity.STOP);
                activity.mHandler.sendMessage(msg);
                file.close();
                return;
            }

            char[] b = new char[4];
            for(int i = 0; i<4; i++){
                b[i] = (char)head[i];
            }
            if(String.valueOf(b).equals("mjpg")){
                Log.d("VideoPlayerActivity","[VIDEO]this is the header");
                activity.front = activity.front + 10;
            }
            else if(String.valueOf(b).equals("end ")){
                Log.d("VideoPlayerActivity","[VIDEO]end mark");
                activity.front = activity.front + 10;
            }
            else if(String.valueOf(b).equals("00dc")){
                file.seek(activity.front);
                byte[] buffer = new byte[2];
                file.read(buffer, 0, 2);
                // Bytes 0x01 0x2C give 300 ms; anything over 3000 is replaced by 100.
                activity.delay = ((buffer[0]&0xff)<<8) | (buffer[1]&0xff);
                if(activity.delay >3000){
                    activity.delay = 100;
                }
                int size = 0;
                // The size is little-endian: bytes 00 10 00 00 at head[4..7] give 0x1000, which is
                // 4096; a zero or negative result skips just the header.
                for(int i = 7; i>=4; i--){
                    size = (size<<8) | (head[i]&0xff);
                }
                if(size > 0){
                    // Payloads over 64 KiB are skipped without being read.
                    if(size > 64*1024){
                        Log.i("VideoPlayerActivity","[VIDEO]file is too large, size = "+size);
                        activity.front = activity.front + 10 + size;
                    }
                    else{
                        file.seek(activity.front+10);
                        // A short payload read leaves front unchanged, so the same record is
                        // retried on the next run.
                        if(size == file.read(activity.revBuffer, 0, size)){
                            activity.bitmap = BitmapFactory.decodeByteArray(activity.revBuffer, 0, size);
                            if(activity.bitmap == null){  
                                Log.d("VideoPlayerActivity","[VIDEO]bitmap is null");
                            }
                            activity.front = activity.front + 10 + size;
                            Message msg = Message.obtain(activity.mHandler, DoorViewVideoPlayActivity.UPDATE);

                            // The percent is front*100 over the file length, so 5000 of 20000
                            // gives 25, and it is 100 once fewer than 10 bytes remain.
                            if(activity.front+10 >= file.length()){
                                msg.arg1 = 100;
                            }
                            else{
                                msg.arg1 = (int)((activity.front*100)/file.length());
                            }
                            Log.i("VideoPlayerActivity","[VIDEO]size="+file.length()+",front="+activity.front+",percent="+msg.arg1+"%");
                            activity.mHandler.sendMessage(msg);
                        }
                        else{
                            Log.d("VideoPlayerActivity","[VIDEO]data is still writing");
                            file.close();
                            if(temp == 0){
                                activity.mHandler.postDelayed(activity.taskVideoPlay, activity.delay);
                            }
                            return;
                        }                      
                    }                                     
                }
                else{
                    activity.front = activity.front+10;
                }
            }else{
                // Unknown tags are skipped by their size when it is positive, and otherwise by the
                // header alone.
                int size = 0;
                for(int i = 7; i>=4; i--){
                    size = (size<<8) | (head[i]&0xff);
                }
                Log.d("VideoPlayerActivity","[VIDEO]"+"非正常数据,size=" + size + "front=" + activity.front+","+b[0]+","+b[1]+b[2]+","+b[3]) ;
                if(size > 0){
                    activity.front = activity.front + 10 + size;
                }
                else{
                    activity.front = activity.front+10;
                }  
            }

            file.close();
            if(temp == 0){
                activity.mHandler.postDelayed(activity.taskVideoPlay, activity.delay);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
