package unnamed;

/**
 * The noise suppression that VideoPlayerActivity.webrtcNS names (a WebRTC NS in the original
 * build, not available here): a frame gate over a tracked noise floor. create() returns the
 * handle nsProcess takes; each call works on one frame (80 samples, 10 ms at 8 kHz). Frames whose
 * level stays near the noise floor are damped, louder frames pass unchanged.
 */
public class WebrtcNoiseSuppressor {
    private static final double FLOOR_RISE = 1.05;
    private static final double GATE_RATIO = 2.0;
    private static final double DAMPING = 0.1;

    private double noiseFloor = -1;
    private int sampleRate;

    /** Returns the handle (the sample rate in use) to pass to nsProcess. */
    public int create(int sampleRate) {
        this.sampleRate = sampleRate;
        noiseFloor = -1;
        return sampleRate;
    }

    /**
     * Processes in (low band) into out; the high-band arrays are unused for 8 kHz and may be null.
     * Returns 0, or -1 for a handle create() did not return.
     */
    public int nsProcess(int handle, short[] in, short[] inHigh, short[] out, short[] outHigh) {
        if (handle != sampleRate || in == null || out == null) {
            return -1;
        }
        int n = Math.min(in.length, out.length);
        double sum = 0;
        for (int i = 0; i < n; i++) {
            sum += (double) in[i] * in[i];
        }
        double rms = n > 0 ? Math.sqrt(sum / n) : 0;
        if (noiseFloor < 0 || rms < noiseFloor) {
            noiseFloor = rms;
        } else {
            noiseFloor = Math.min(noiseFloor * FLOOR_RISE, rms);
        }
        double gain = rms <= noiseFloor * GATE_RATIO ? DAMPING : 1.0;
        for (int i = 0; i < n; i++) {
            out[i] = (short) (in[i] * gain);
        }
        return 0;
    }
}
