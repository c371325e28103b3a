package unnamed;

import java.util.Map;

public interface BarcodeWriter {

  /**
   * Renders contents in the given format as a width by height BitMatrix; failures throw
   * ScanException.
   */
  BitMatrix encode(String contents,
      BarcodeFormat format,
      int width,
      int height,
      Map<EncodeHintType,?> hints) throws ScanException;
}
