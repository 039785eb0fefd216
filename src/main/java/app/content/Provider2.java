package app.content;

/**
 * Interface for providing an instance of a general requested object.
 */
public interface Provider2<T>
{
  /**
   * Provide an instance of the requested object T.
   *
   * @return an instance of the requested object T.
   */
  T get();
}
