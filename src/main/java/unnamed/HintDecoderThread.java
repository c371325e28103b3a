/*
 * Runs barcode decoding on its own Looper thread. The constructor builds the zxing hint table:
 * formats, optional character set and result-point callback. run creates a DecodeHandler with
 * those hints on this thread and then releases handlerInitLatch. getHandler blocks on that latch,
 * so callers on other threads can start the thread and then fetch a ready handler.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import com.telraria.smarthome.ui.activity.CaptureActivity;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * This thread does all the heavy lifting of decoding the images.
 */
public final class HintDecoderThread extends Thread {

	public final CaptureActivity activity;
	public final Hashtable<DecodeHintType, Object> hints;
	public Handler handler;
	/**
	 * Counts down once, when run has created the handler.
	 */
	public final CountDownLatch handlerInitLatch;

	public HintDecoderThread(CaptureActivity activity,
			Vector<BarcodeFormat> decodeFormats,
			String characterSet,
			PossibleResultListener resultPointCallback) {

		this.activity = activity;
		handlerInitLatch = new CountDownLatch(1);

		hints = new Hashtable<DecodeHintType, Object>(3);

		// With no formats given, the decoder tries one-dimensional, QR and Data Matrix formats
		// together.
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			decodeFormats = new Vector<BarcodeFormat>();
			decodeFormats.addAll(BarcodeFormats.ONE_D_FORMATS);
			decodeFormats.addAll(BarcodeFormats.QR_CODE_FORMATS);
			decodeFormats.addAll(BarcodeFormats.DATA_MATRIX_FORMATS);
		}

		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);

		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		// Hashtable rejects null values, so a null resultPointCallback makes this put throw
		// NullPointerException.
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
	}

	public Handler getHandler() {
		try {
			// Waiting on the latch also makes the handler written in run visible here.
			handlerInitLatch.await();
		} catch (InterruptedException ie) {
		}
		// If the wait is interrupted before run creates the handler, this returns null.
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new DecodeHandler(activity, hints);
		// The count-down follows handler creation so that waiters never see the handler before it
		// is set; loop then blocks for the life of the thread.
		handlerInitLatch.countDown();
		Looper.loop();
	}

}
