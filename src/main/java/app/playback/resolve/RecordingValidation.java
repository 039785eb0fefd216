/*
 * Maps a fetched Recording back to the stored content through validateRecording, so a null
 * recording or one with status "error" fails with code 5 instead.
 */
package app.playback.resolve;

import rx.functions.Func1;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.rest.data.Recording;

public final class RecordingValidation implements Func1<Recording, ContentData> {
    private final ContentData content;

    public RecordingValidation(ContentData content) {
        this.content = content;
    }

    @Override public ContentData call(Recording recording) {
        return PlaybackContentResolver.validateRecording(content, recording);
    }
}
