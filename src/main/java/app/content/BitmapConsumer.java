package app.content;

/**
 * Marker type for receivers of fetched bitmaps.
 */
public interface BitmapConsumer {
}
