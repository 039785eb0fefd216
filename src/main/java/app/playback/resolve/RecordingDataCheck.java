/*
 * Hands each fetched ContentData to requireRecordingData together with the originally requested
 * content, so an item lacking a recording or program fails with code 1 tied to the request.
 */
package app.playback.resolve;

import rx.functions.Func1;

import com.symerex.client.connect.core.datasources.ContentData;

public final class RecordingDataCheck implements Func1<ContentData, ContentData> {
    private final ContentData content;

    public RecordingDataCheck(ContentData content) {
        this.content = content;
    }

    @Override public ContentData call(ContentData contentData) {
        return PlaybackContentResolver.requireRecordingData(content, contentData);
    }
}
