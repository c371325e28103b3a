package unnamed;

public class ScalingList {
    public int[] values;
    public boolean useDefault;


    public void write(BitWriter output) {
        if (useDefault) {
            ByteUtil.writeSE(output, 0, "SPS: ");
        } else {
            int nextValue = 8;
            for (int i = 0; i < values.length; i++) {
                ByteUtil.writeSE(output, values[i] - nextValue - 256, "SPS: ");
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
                int deltaScale = ByteUtil.readSE(input, "deltaScale");
                nextScale = (int) ((lastScale + deltaScale + 256) % 256);
                scalingList.useDefault = (i == 0 && nextScale == 0);
            }

            scalingList.values[i] = (nextScale == 0) ? lastScale : nextScale;
            lastScale = scalingList.values[i];
        }
        return scalingList;
    }
}
