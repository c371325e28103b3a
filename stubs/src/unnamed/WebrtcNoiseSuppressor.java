/*
 * Stand-in for the native WebRTC noise suppressor (a JNI library that can't be had here), only so
 * that the type of VideoPlayerActivity.webrtcNS exists. The app leaves webrtcNS null and its
 * callers then skip noise suppression. create and nsProcess suppress nothing: out gets in unchanged.
 */
package unnamed;

public class WebrtcNoiseSuppressor {

    /** Returns the handle to pass to nsProcess. */
    public int create(int sampleRate) {
        return sampleRate;
    }

    /** Copies in to out unchanged; the high-band arrays (unused at 8 kHz) may be null. Returns 0. */
    public int nsProcess(int handle, short[] in, short[] inHigh, short[] out, short[] outHigh) {
        System.arraycopy(in, 0, out, 0, Math.min(in.length, out.length));
        return 0;
    }
}
