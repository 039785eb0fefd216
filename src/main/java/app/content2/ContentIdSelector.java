/*
 * Stateless singleton RxJava function that returns an item's contentId, used as the key for
 * distinct() when loading playback items.
 */
package app.content2;

import rx.functions.Func1;

import com.symerex.client.connect.core.datasources.ContentData;

public final class ContentIdSelector implements Func1<ContentData, String> {
    public static final ContentIdSelector INSTANCE = new ContentIdSelector();

    private ContentIdSelector() {
    }

    @Override
    public String call(ContentData item) {
        return item.contentId;
    }
}
