package app.playback.resolve;

import c0.e0.n;

import com.symerex.client.connect.core.datasources.ContentData;

/**
 * Fails with code 1 unless the fetched item carries both a recording and a program.
 */
public final class RecordingDataCheck implements n<ContentData, ContentData> {
    private final ContentData content;

    public RecordingDataCheck(ContentData content) {
        this.content = content;
    }

    @Override public ContentData call(ContentData contentData) {
        return PlaybackContentResolver.requireRecordingData(content, contentData);
    }
}
