/*
 * Stateless singleton RxJava function that unwraps a RecordingPlaybackLoader.RankedItem back to
 * its ContentData once the ranked list has been sorted.
 */
package app.content2;

import rx.functions.Func1;

import com.symerex.client.connect.core.datasources.ContentData;

public final class ItemDataMapper implements Func1<RecordingPlaybackLoader.RankedItem, ContentData> {
    public static final ItemDataMapper INSTANCE = new ItemDataMapper();

    private ItemDataMapper() {
    }

    @Override
    public ContentData call(RecordingPlaybackLoader.RankedItem item) {
        return item.content;
    }
}
