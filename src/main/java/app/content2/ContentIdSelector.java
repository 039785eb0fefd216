package app.content2;

import rx.functions.Func1;

import com.symerex.client.connect.core.datasources.ContentData;

/**
 * Maps a ContentData to its contentId. Any other input throws ClassCastException.
 */
public final class ContentIdSelector implements Func1 {
    public static final ContentIdSelector INSTANCE = new ContentIdSelector();

    private ContentIdSelector() {
    }

    @Override
    public Object call(Object item) {
        return ((ContentData) item).contentId;
    }
}
