package app.content2;

import c0.e0.n;

/**
 * Unwraps a RankedItem back to its ContentData. Any other input throws ClassCastException.
 */
public final class ItemDataMapper implements n {
    public static final ItemDataMapper INSTANCE = new ItemDataMapper();

    private ItemDataMapper() {
    }

    @Override
    public Object call(Object item) {
        return ((RecordingPlaybackLoader.RankedItem) item).content;
    }
}
