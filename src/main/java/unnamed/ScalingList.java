/*
 * Reads and writes an H.264 scaling list coded as signed Exp-Golomb deltas. Once a decoded scale
 * wraps to 0, no more deltas are read, and each remaining entry repeats the last value.
 */
package unnamed;

import org.jcodec.codecs.h264.decode.CAVLCReader;
import org.jcodec.codecs.h264.io.write.CAVLCWriter;
import org.jcodec.common.io.BitReader;
import org.jcodec.common.io.BitWriter;

public class ScalingList {
    public int[] values;
    public boolean useDefault;


    public void write(BitWriter output) {
        if (useDefault) {
            CAVLCWriter.writeSE(output, 0, "SPS: ");
        } else {
            int nextValue = 8;
            for (int i = 0; i < values.length; i++) {
                // The reader adds the delta to the previous value modulo 256, so a previous value
                // of 8 and a value of 16 write -248, and (8 - 248 + 256) % 256 gives 16.
                CAVLCWriter.writeSE(output, values[i] - nextValue - 256, "SPS: ");
                nextValue = values[i];
            }
        }
    }


    public static ScalingList read(BitReader input, int size) {
        ScalingList scalingList = new ScalingList();
        int lastScale = 8;
        int nextScale = 8;
        scalingList.values = new int[size];
        for (int i = 0; i < size; i++) {
            if (nextScale != 0) {
                int deltaScale = CAVLCReader.readSE(input, "deltaScale");
                // With lastScale 8 and delta -8, (0 + 256) % 256 is 0, so no further deltas are
                // read.
                nextScale = (lastScale + deltaScale + 256) % 256;
                // This is set again each time a delta is read, so it stays true only when the very
                // first delta gives 0.
                scalingList.useDefault = (i == 0 && nextScale == 0);
            }

            // If 16 and 20 are read and the third delta gives 0, then every entry from index 2 on
            // is 20.
            scalingList.values[i] = (nextScale == 0) ? lastScale : nextScale;
            lastScale = scalingList.values[i];
        }
        return scalingList;
    }
}
