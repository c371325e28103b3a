package unnamed;

public interface PossibleResultListener {
    void foundPossibleResultPoint(ResultPoint resultPoint);
}
