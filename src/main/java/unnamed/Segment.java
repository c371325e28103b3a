package unnamed;

public final class Segment {

  /**
   * The number of bytes we'll append to a shared segment. Smaller numbers share fewer bytes.
   */
  static final int SHAREBOUNDARY = 1024;
  public final byte[] data;
  public int pos;
  public int limit;
  public boolean shared;
  public boolean owner;
  public Segment next;
  public Segment prev;

  /**
   * A fresh segment owns an 8192-byte array and starts empty, with pos and limit 0.
   */
  public Segment() {
    this.data = new byte[8192];
    this.owner = true;
    this.shared = false;
  }

  public Segment(byte[] data, int pos, int limit, boolean shared, boolean owner) {
    this.data = data;
    this.pos = pos;
    this.limit = limit;
    this.shared = shared;
    this.owner = owner;
  }

  /**
   * Removes this segment of a circularly-linked list and returns its successor. Returns null if the
   * list is now empty.
   */
  public Segment pop() {
    // A segment linked only to itself was the last one, so null is returned.
    Segment result = next != this ? next : null;
    prev.next = next;
    next.prev = prev;
    next = null;
    prev = null;
    return result;
  }

  /**
   * Inserts segment right after this one in the circular list and returns it.
   */
  public Segment push(Segment segment) {
    segment.prev = this;
    segment.next = this.next;
    this.next.prev = segment;
    this.next = segment;
    return segment;
  }

  /**
   * Splits this into two segments. The first segment is a newly acquired segment to return. The
   * second segment is this segment. This throws if {@code byteCount} is less than 1 or greater than
   * this segment's size.
   */
  public Segment split(int byteCount) {
    if (byteCount <= 0 || byteCount > limit - pos) throw new IllegalArgumentException();

    Segment prefix;

    // We have two competing performance goals:
    //  - Avoid copying data. We accomplish this by sharing segments.
    //  - Avoid short shared segments. These are bad for performance because they are readonly and
    //    may lead to long chains of short segments.
    // To balance these goals we only share segments when the copy will be large.
    if (byteCount >= SHAREBOUNDARY) {
      prefix = share();
    } else {
      prefix = SegmentProvider.obtain();
      System.arraycopy(data, pos, prefix.data, 0, byteCount);
    }

    // When shared, prefix.pos equals this.pos, so the prefix covers exactly the first byteCount
    // bytes.
    prefix.limit = prefix.pos + byteCount;
    this.pos += byteCount;
    // Inserted before this segment so byte order in the list is kept.
    this.prev.push(prefix);
    return prefix;
  }

  /**
   * Returns a new segment that shares the underlying byte array with this. Adjusting pos and limit
   * are safe but writes are forbidden. This also marks the current segment as shared, which
   * prevents it from being pooled.
   */
  public Segment share() {
    shared = true;
    return new Segment(data, pos, limit, true, false);
  }

  /**
   * Moves {@code byteCount} bytes from this segment to {@code sink}.
   */
  public void writeTo(Segment sink, int byteCount) {
    // Only a segment that owns its array may be written into.
    if (!sink.owner) throw new IllegalArgumentException();
    if (sink.limit + byteCount > 8192) {
      // Compaction moves bytes other segments may be viewing, so shared sinks cannot be compacted.
      if (sink.shared) throw new IllegalArgumentException();
      if (sink.limit + byteCount - sink.pos > 8192) throw new IllegalArgumentException();
      // Example: pos 6000, limit 8000, byteCount 1000. The 2000 unread bytes move to 0, and limit
      // ends at 3000.
      System.arraycopy(sink.data, sink.pos, sink.data, 0, sink.limit - sink.pos);
      sink.limit -= sink.pos;
      sink.pos = 0;
    }

    System.arraycopy(data, pos, sink.data, sink.limit, byteCount);
    sink.limit += byteCount;
    pos += byteCount;
  }
}
