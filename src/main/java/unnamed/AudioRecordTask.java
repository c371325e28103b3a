/*
 * Runs as a background task that streams microphone audio from the activity's AudioRecord to the
 * device for as long as the static VideoPlayerActivity.isRecording flag stays true, so another
 * thread must clear that flag to end it. Each read is turned into 16-bit samples, passed through
 * WebRTC noise suppression when VideoPlayerActivity.webrtcNS is set, amplified by a gain picked
 * from the chunk's peak, and published on the device's "/AudioAPP" topic. In debug mode the bytes
 * are also written to a PCM file, which is turned into a WAV file once recording stops.
 */
package unnamed;

import android.media.AudioRecord;

import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.app.AppContext;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.ui.activity.VideoPlayerActivity;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 获取对讲过程中的音频数据并发送到云平台下发到设备端
 *
 */
public class AudioRecordTask implements Runnable {

    /**
     * Supplies the recorder, its init state, buffer size, handler and the byte/short conversion
     * helpers.
     */
    public final VideoPlayerActivity activity;

    public AudioRecordTask(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // If the recorder did not initialize, message 2 goes to the activity's handler and nothing
        // is recorded.
        if (activity.state1 != AudioRecord.STATE_INITIALIZED) {
            Log.d("VideoPlayerActivity", "audioRecord initialize failed, do not record");
            activity.mHandler.sendEmptyMessage(2);
            return;
        }
        // Both names are keyed by device ID, so each session for the same device overwrites the
        // previous debug capture.
        String appPcmFileName = AppConfig.DEFAULT_APP_ROOT_PATH + VideoPlayerActivity.deviceID + "_app.pcm";
        String appWavFileName = AppConfig.DEFAULT_APP_ROOT_PATH + VideoPlayerActivity.deviceID + "_app.wav";

        File pcmFile = new File(appPcmFileName);
        DataOutputStream dos = null;
        if (pcmFile.exists()) {
            pcmFile.delete();
        }
        // If opening fails, dos stays null; streaming still runs and only the debug write is
        // skipped.
        try {
            pcmFile.createNewFile();
            OutputStream os = new FileOutputStream(pcmFile);
            BufferedOutputStream bos = new BufferedOutputStream(os);
            dos = new DataOutputStream(bos);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] buffer = new byte[activity.bufferSize1];
        short[] tshort = new short[activity.bufferSize1 / 2];
        // The noise suppressor works on fixed blocks of 160/2 samples, staged through these two
        // arrays.
        short[] inbuf = new short[160/2];
        short[] outbuf = new short[160/2];
        // A failed start is only printed; the loop still runs and depends on read() results.
        try {
            activity.audioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        while (VideoPlayerActivity.isRecording) {
            int bufferReadResult = activity.audioRecord.read(buffer, 0, activity.bufferSize1);
            // Zero or error codes from read() skip the chunk, and the loop polls again.
            if (bufferReadResult > 0) {
                tshort = activity.bytesToShort(buffer);
                if(VideoPlayerActivity.webrtcNS != null){
                    // Integer division drops any tail shorter than one block, and those samples go
                    // out unfiltered.
                    for(int i=0;i<tshort.length/(160/2);i++){
                        System.arraycopy(tshort, i*(160/2), inbuf, 0, 160/2);
                        VideoPlayerActivity.webrtcNS.nsProcess(VideoPlayerActivity.createStatus, inbuf, null, outbuf, null);
                        System.arraycopy(outbuf, 0, tshort, i*(160/2), 160/2);
                    }
                }
                // The peak starts at ±1, so silence still yields a non-zero divisor below.
                short max = 1;
                short min = -1;
                for (int i = 0; i < tshort.length; i++) {
                    if(tshort[i] > max){
                        max = tshort[i];
                    }else if(tshort[i] < min){
                        min = tshort[i];
                    }
                }
                if(Math.abs(min) > max){
                    max = (short)Math.abs(min);
                }
                if(max == 0)
                    max = 1;
                double multi;
                // The gain comes from headroom 32767/peak, e.g. peak 10000 gives 3 and gain 2.0
                // (peak 20000), while peak 20000 gives 1 and gain 1.0.
                int rate = 32767;
                rate = rate/max;
                if (rate < 1.2 ){
                    multi = 1.0;
                }else if( rate < 2){
                    multi = 1.2;
                }else {
                    multi = 2.0;
                }
                // The compound assignment casts the product back to short, dropping any fraction.
                for (int i = 0; i < tshort.length; i++) {
                    tshort[i] *= multi;

                }
                buffer = activity.shortToBytes(tshort);


                // The processed chunk goes out on the device-specific topic; the meaning of the
                // remaining arguments belongs to AppContext.publish.
                AppContext.publish(
                        VideoPlayerActivity.deviceID + "/AudioAPP",
                        buffer,
                        0, false,  VideoPlayerActivity.deviceID);
                if (AppConfig.debugMode && dos != null) {
                    for (int index = 0; index < bufferReadResult; index++) {
                        try {
                            dos.write(buffer[index]);
                        } catch (IOException e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                }
            }
        }
        // Closing flushes the buffered stream so the PCM file is complete before conversion.
        try {
            if (dos != null) dos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The conversion assumes mono 16-bit samples at the activity's audio sample rate.
        if (AppConfig.debugMode) {
            File appWaveFile = new File(appWavFileName);
            if (appWaveFile.exists()) appWaveFile.delete();
            try {
                appWaveFile.createNewFile();
                activity.convertPcm2Wav(appPcmFileName, appWavFileName, VideoPlayerActivity.AUDIO_SAMPLE_RATE, 1, 16);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
