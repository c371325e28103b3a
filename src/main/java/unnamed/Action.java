package unnamed;

/**
 * A piece of work on a value, as Option.ifPresent runs it.
 */
public interface Action<T> {
    void apply(T value);
}
