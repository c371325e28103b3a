/*
 * Linear barcode writer whose default margin equals the length of UpcEanReader's start guard.
 */
package unnamed;

public abstract class ArrayBackedItems extends LinearBarcodeWriter {
  @Override
  public int getDefaultMargin() {
    return UpcEanReader.startGuard.length;
  }
}
