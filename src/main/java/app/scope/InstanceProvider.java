package app.scope;

/**
 * {@link TypedProvider} that always returns the value it was created with.
 */
public final class InstanceProvider implements TypedProvider {
  static {
    new InstanceProvider(null);
  }

  /**
   * Every get call returns this value, even when it is null.
   */
  public final Object value;

  public InstanceProvider(Object value) {
    this.value = value;
  }

  @Override
  public Object get() {
    return value;
  }
}
