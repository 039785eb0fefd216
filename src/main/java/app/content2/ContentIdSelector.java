package app.content2;

import c0.e0.n;

import com.symerex.client.connect.core.datasources.ContentData;

/**
 * Maps a ContentData to its contentId. Any other input throws ClassCastException.
 */
public final class ContentIdSelector implements n {
    public static final ContentIdSelector INSTANCE = new ContentIdSelector();

    private ContentIdSelector() {
    }

    @Override
    public Object call(Object item) {
        return ((ContentData) item).contentId;
    }
}
