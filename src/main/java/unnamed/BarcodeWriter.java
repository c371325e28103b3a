/*
 * Declares one operation that renders text as a BitMatrix of a chosen barcode format, size and
 * hint set.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import java.util.Map;

public interface BarcodeWriter {

  BitMatrix encode(String contents,
      BarcodeFormat format,
      int width,
      int height,
      Map<EncodeHintType,?> hints) throws ScanException;
}
