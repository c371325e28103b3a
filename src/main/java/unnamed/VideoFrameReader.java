/*
 * Reads one chunk of the player's video file per run, starting at the player's file index and
 * moving that shared index past the chunk. Each chunk has a 2-byte delay prefix, a 4-byte type and
 * a 4-byte size, so a header spans 10 bytes. A 00dc chunk is decoded into the player's current
 * bitmap and reported with a percentage, while marker and unknown chunks are skipped. The run
 * posts player.mParseBitmapTask again through the player's handler: before reading when a delay is
 * set, after reading when it is zero.
 */
package unnamed;

import android.graphics.BitmapFactory;
import android.os.Message;

import com.telraria.smarthome.common.ByteArrayUtils;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.videoPlay.VideoPlayer;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.TimerTask;

public class VideoFrameReader extends TimerTask {
  public final VideoPlayer player;

  public VideoFrameReader(VideoPlayer player) {
    this.player = player;
  }

  @Override public void run() {
    RandomAccessFile raf = null;
    try {
      // Captured before the chunk is read, because a 00dc chunk overwrites mDelay; the local
      // decides whether the next post happens here or at the end.
      int delay = player.mDelay;
      if (delay != 0) {
        player.mHandler.postDelayed(player.mParseBitmapTask, player.mDelay); // schedule the next frame first
      }
      raf = new RandomAccessFile(player.mVideoPath, "r");
      // Skips the 2-byte delay prefix, so the 8 bytes read next are the type and the size.
      raf.seek(player.mFileIndex + 2);
      byte[] chunkHeaderBuff = new byte[8];
      int len = raf.read(chunkHeaderBuff, 0, 8);
      // Fewer than 8 bytes means no full header is left. VIDEO_END is sent and, with zero delay,
      // nothing is rescheduled.
      if (len < 8) {
        // end of file reached
        Message message = Message.obtain(player.mHandler, player.VIDEO_END);
        player.mHandler.sendMessage(message);
        return;
      }
      String strChunkType = new String(chunkHeaderBuff, 0, 4);
      if (strChunkType.equals("mjpg")) {
        Log.d(player.TAG, "[VIDEO]header mark");
        // Marker chunks advance past only their 10-byte header; the size field is not read.
        player.mFileIndex += 10;
      } else if (strChunkType.equals("end ")) {
        Log.d(player.TAG, "[VIDEO]end mark");
        player.mFileIndex += 10;
      } else if (strChunkType.equals("00dc")) {
        // Goes back to the chunk start to read the 2-byte prefix, which becomes the delay for
        // later posts.
        raf.seek(player.mFileIndex);
        byte[] speed = new byte[2];
        raf.read(speed, 0, 2);
        player.mDelay = ByteArrayUtils.byteArrayToInt(speed, 0, speed.length, true);

        int chunkSize = ByteArrayUtils.byteArrayToIntSmallEnd(chunkHeaderBuff, 4, 4);
        if (chunkSize <= 0) {
          player.mFileIndex += 10;
        } else if (chunkSize > 65536) {
          Log.i(player.TAG, "[VIDEO]file is too large, size = " + chunkSize);
          player.mFileIndex += chunkSize + 10;
        } else {
          raf.seek(player.mFileIndex + 10);
          raf.read(player.revBuffer, 0, chunkSize);

          player.mVideoCurrentBitmap =
              BitmapFactory.decodeByteArray(player.revBuffer, 0, chunkSize);
          // A failed decode leaves the bitmap null, but the index still advances and UPDATE_BITMAP
          // is still sent.
          if (player.mVideoCurrentBitmap == null) {
            Log.d(player.TAG, "[VIDEO]decode bitmap failed");
          }
          player.mFileIndex += chunkSize + 10;

          // progress update
          Message message = Message.obtain(player.mHandler, player.UPDATE_BITMAP);
          // video play to the end
          if (player.mFileIndex + 10 >= raf.length()) {
            message.arg1 = 100;
          } else {
            // For example, index 5000 in a 20000-byte file gives 25.
            message.arg1 = (int) ((player.mFileIndex * 100) / raf.length());
          }
          player.mHandler.sendMessage(message);
        }
      } else {
        int chunkSize = ByteArrayUtils.byteArrayToIntSmallEnd(chunkHeaderBuff, 4, 4);
        Log.d(player.TAG, "[VIDEO]abnormal data, size=" + chunkSize
            + "front="
            + player.mFileIndex
            + ","
            + chunkHeaderBuff[0]
            + ","
            + chunkHeaderBuff[1]
            + chunkHeaderBuff[2]
            + ","
            + chunkHeaderBuff[3]);
        // A non-positive size skips just the header, so each run moves the index forward by at
        // least 10.
        if (chunkSize <= 0) {
          player.mFileIndex += 10;
        } else {
          player.mFileIndex += chunkSize + 10;
        }
      }

      // When no delay was set at the start, the next post happens only now, using any delay this
      // chunk set.
      if (delay == 0) {
        player.mHandler.postDelayed(player.mParseBitmapTask, player.mDelay);
      }
    } catch (Exception ex) {
      // A failure ends the run with no further post unless the early post already happened; the
      // file is still closed below.
      ex.printStackTrace();
      Log.d(player.TAG, ex.toString());
    } finally {
      if (raf != null) {
        try {
          raf.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }
}
