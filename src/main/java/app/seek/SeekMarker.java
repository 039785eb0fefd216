/*
 * Marker interface that declares no methods or constants.
 */
package app.seek;

public interface SeekMarker {
}
