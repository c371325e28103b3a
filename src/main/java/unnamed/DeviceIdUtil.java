/*
 * Supplies a device identifier. It is the telephony device id when the system returns a non-empty
 * one. Otherwise it is a 16-byte value built from time and random numbers, encoded as Base64 text,
 * created once and reused for the life of the process.
 */
package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Random;

public class DeviceIdUtil {
    public final static String generateUniqueId() {
        int timestamp = (int)(System.currentTimeMillis()/1000);
        int nanotime = (int)System.nanoTime();
        int randomNumber1 = new Random().nextInt();
        int randomNumber2 = new Random().nextInt();
        byte[] timestampBytes = ByteUtil.toBytes(timestamp);
        byte[] nanotimeBytes = ByteUtil.toBytes(nanotime);
        byte[] randomNumberBytes1 = ByteUtil.toBytes(randomNumber1);
        byte[] randomNumberBytes2 = ByteUtil.toBytes(randomNumber2);
        // Layout: bytes 0-3 hold seconds since the epoch, 4-7 the low 32 bits of nanoTime, and
        // 8-15 two random ints.
        final byte[] uniqueIdBytes = new byte[16];
        System.arraycopy(timestampBytes, 0, uniqueIdBytes, 0, 4);
        System.arraycopy(nanotimeBytes, 0, uniqueIdBytes, 4, 4);
        System.arraycopy(randomNumberBytes1, 0, uniqueIdBytes, 8, 4);
        System.arraycopy(randomNumberBytes2, 0, uniqueIdBytes, 12, 4);

        String uniqueId = Base64Encoder.encodeToString(uniqueIdBytes, 2);

        return uniqueId;
    }

    private static String uniqueId;

    /**
     * Synchronized so that two first-time callers cannot both generate and store different
     * fallback ids.
     */
    public static synchronized String getDeviceId(Context context) {
        String deviceId = null;
        try {
            if(context!=null){
                TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                if(tm!=null){
                    deviceId = tm.getDeviceId();
                }
            }
        } catch (Exception e) {
        }
        // Any exception from the telephony lookup leaves deviceId null, so the call falls through
        // to the cached fallback.
        if(ByteUtil.isNullOrEmpty(deviceId)){
            if (uniqueId == null) {
                uniqueId = generateUniqueId();
            }
            deviceId = uniqueId;
        }

        return deviceId;
    }
}
