package app.aggregator.tiles;

import rx.Single;

/**
 * Yields a single value of type T when loaded.
 */
public interface Loadable<T> {
    /**
     * Loads the value as a {@link Single}.
     */
    Single<T> load();
}
