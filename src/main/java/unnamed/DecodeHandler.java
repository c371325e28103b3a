/*
 * Decodes barcodes off the main thread. Each DECODE or DECODE_BITMAP message becomes a zxing
 * luminance source, which is binarized and read with the hints set once at construction. Exactly
 * one DECODE_SUCCEEDED or DECODE_FAILED message then goes back to the activity's handler. QUIT
 * stops the looper this handler runs on.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.telraria.smarthome.ui.activity.CaptureActivity;

import java.util.Hashtable;

/**
 * Runs on HintDecoderThread's looper: decodes camera frames (DECODE: the Y plane in obj, width in
 * arg1, height in arg2) or a picture (DECODE_BITMAP) with zxing, and reports DECODE_SUCCEEDED
 * (the Result) or DECODE_FAILED to the scan screen's handler. QUIT ends the looper.
 */
public final class DecodeHandler extends Handler {
    /**
     * Message codes shared with the scan screen: 1 to 3 arrive here, and 4 and 5 are sent back.
     */
    public static final int DECODE = 1;
    public static final int DECODE_BITMAP = 2;
    public static final int QUIT = 3;
    public static final int DECODE_SUCCEEDED = 4;
    public static final int DECODE_FAILED = 5;

    public final CaptureActivity activity;
    public final MultiFormatReader multiFormatReader;

    public DecodeHandler(CaptureActivity activity, Hashtable<DecodeHintType, Object> hints) {
        this.activity = activity;
        multiFormatReader = new MultiFormatReader();
        multiFormatReader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case DECODE:
                // Only the luminance (Y) bytes are read. The crop starts at 0,0 and spans the
                // whole width arg1 by height arg2, without mirroring.
                decode(new PlanarYUVLuminanceSource((byte[]) message.obj, message.arg1, message.arg2,
                        0, 0, message.arg1, message.arg2, false));
                break;
            case DECODE_BITMAP:
                Bitmap bitmap = (Bitmap) message.obj;
                int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
                // Pixels are read with a stride equal to the width, giving one ARGB int per pixel,
                // row by row.
                bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                decode(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels));
                break;
            case QUIT:
                Looper.myLooper().quit();
                break;
        }
    }

    private void decode(LuminanceSource source) {
        Result rawResult = null;
        try {
            rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException re) {
            // no code in this frame
        } finally {
            // The reader keeps state between decodeWithState calls, so it is reset after every
            // attempt, whether a code was found or not.
            multiFormatReader.reset();
        }
        // rawResult stays null when the reader throws, which selects DECODE_FAILED.
        Handler handler = activity.handler;
        if (rawResult != null) {
            Message.obtain(handler, DECODE_SUCCEEDED, rawResult).sendToTarget();
        } else {
            Message.obtain(handler, DECODE_FAILED).sendToTarget();
        }
    }
}
