/*
 * Holds one progress reading: bytes done, bytes total, and a caller-given fraction, stored without
 * checks.
 */
package unnamed;

public class ProgressSample {

  public long bytesDone;
  public long bytesTotal;
  public float fraction;

  public ProgressSample(long done, long total, float given) {
    bytesDone = done;
    bytesTotal = total;
    fraction = given;
  }
}
