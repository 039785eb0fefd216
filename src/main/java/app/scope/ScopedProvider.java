package app.scope;

import javax.inject.Provider;

/**
 * Null results are cached too, since UNINITIALIZED, not null, marks an empty cache.
 */
public final class ScopedProvider<T> implements Provider<T> {
  public static final Object UNINITIALIZED = new Object();

  /**
   * A null delegate throws. An existing ScopedProvider is returned unwrapped, so scoping twice
   * adds no layer.
   */
  public static <P extends Provider<T>, T> Provider<T> scope(P delegate) {
    if (delegate == null) {
      throw new NullPointerException();
    }
    if (delegate instanceof ScopedProvider) {
      return delegate;
    }
    return new ScopedProvider<T>(delegate);
  }

  public volatile Provider<T> delegate;
  public volatile Object instance = UNINITIALIZED;

  public ScopedProvider(Provider<T> delegate) {
    this.delegate = delegate;
  }

  @Override
  @SuppressWarnings("unchecked") // cast only happens when result comes from the delegate provider
  public T get() {
    Object result = instance;
    if (result == UNINITIALIZED) {
      // The volatile fields let later calls skip the lock once instance is set.
      synchronized (this) {
        result = instance;
        if (result == UNINITIALIZED) {
          result = delegate.get();
          // A reentrant call on this thread may already have set instance, and both results must
          // then match.
          checkRecursion(instance, result);
          instance = result;
          delegate = null;
        }
      }
    }
    return (T) result;
  }

  /**
   * Returns {@code result}, checking for unresolved recursion if {@code previousResult} wasn't
   * provided. If a provider invokes itself recursively, the second call should return the same
   * result.
   */
  public static Object checkRecursion(Object previousResult, Object result) {
    if (previousResult != UNINITIALIZED && previousResult != result) {
      throw new IllegalStateException("Scoped provider was invoked recursively returning "
          + "different results: " + previousResult + " & " + result + ". This is likely due "
          + "to a circular dependency.");
    }
    return result;
  }
}
