/*
 * Marker subtype of the javax.inject Provider that adds no methods of its own.
 */
package app.scope;

import javax.inject.Provider;

public interface TypedProvider<T> extends Provider<T> {
}
