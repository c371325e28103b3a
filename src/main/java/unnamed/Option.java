/*
 * An optional value with two subclasses: Some wraps a value and None holds nothing. Callers create
 * instances through some() and none(). get() returns the value or throws on None, ifPresent runs
 * the action only for Some, and iteration goes through toList().
 */
package unnamed;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Holds either a single value (Some) or no value (None).
 */
public abstract class Option<T> implements Iterable<T> {

  public abstract T get();

  public abstract void ifPresent(Action<T> action);

  public abstract List<T> toList();

  public static <S> Option<S> some(S value) {
    return new Some<S>(value);
  }

  public static <S> Option<S> none() {
    return new None<S>();
  }

  @Override
  public Iterator<T> iterator() {
    // Iteration uses a one-element list for Some and an empty list for None, so a for-each loop
    // runs once or not at all.
    return toList().iterator();
  }

  public static class Some<T> extends Option<T> {
    public final T value;

    public Some(T value) {
      this.value = value;
    }

    @Override
    public T get() {
      return value;
    }

    @Override
    public void ifPresent(Action<T> action) {
      action.apply(value);
    }

    @Override
    public List<T> toList() {
      return Collections.singletonList(value);
    }

    @Override
    public String toString() {
      return String.format("Some(%s)", value.toString());
    }
  }

  public static class None<T> extends Option<T> {

    @Override
    public T get() {
      throw new UnsupportedOperationException("Cannot resolve value on None");
    }

    @Override
    public void ifPresent(Action<T> action) {
      // do not apply action
    }

    @Override
    public List<T> toList() {
      return Collections.emptyList();
    }

    @Override
    public String toString() {
      return "None";
    }
  }


}
