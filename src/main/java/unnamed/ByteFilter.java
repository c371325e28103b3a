/*
 * Abstract link in a chain of byte filters, where each filter keeps its parent. withOffset and
 * withPadding wrap the current filter as the parent of a new OffsetFilter or PaddingFilter.
 * Subclasses fill a bit array from bytes in apply.
 */
package unnamed;

public abstract class ByteFilter {
   public final ByteFilter parent;
   public abstract void apply(BitArray bits, byte[] data);
   
   public ByteFilter(ByteFilter parent) {
      this.parent = parent;
   }
   
   public final ByteFilter withOffset(final int offset, final int size) {
		return new OffsetFilter(this, offset, size);
   }
   public final ByteFilter withPadding(final int padding, final int size) {
      return new PaddingFilter(this, padding, size);
   }
   
   static {
      // EMPTY has no parent and zero offset and size.
      EMPTY = new OffsetFilter(null, 0, 0);
   }
   
   public static final ByteFilter EMPTY;

}
