package unnamed;

/**
 * Told of every byte that CountingInputStream reads.
 */
public interface ProgressListener {
    void update(byte[] buffer, int offset, int length);

    void update(int value);
}
