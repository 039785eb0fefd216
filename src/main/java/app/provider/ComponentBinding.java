package app.provider;

/**
 * Supplies the dependencies of an Android component the system creates itself (receiver, content
 * provider, service), once it exists.
 *
 * @param <T> component type
 */
public interface ComponentBinding<T> {

  void inject(T instance);
}
