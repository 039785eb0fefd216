package app.content2;

import rx.functions.Func1;

/**
 * Unwraps a RankedItem back to its ContentData. Any other input throws ClassCastException.
 */
public final class ItemDataMapper implements Func1 {
    public static final ItemDataMapper INSTANCE = new ItemDataMapper();

    private ItemDataMapper() {
    }

    @Override
    public Object call(Object item) {
        return ((RecordingPlaybackLoader.RankedItem) item).content;
    }
}
