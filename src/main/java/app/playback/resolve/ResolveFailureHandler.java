package app.playback.resolve;

import c0.e0.n;

import com.symerex.client.connect.core.datasources.ContentData;

/**
 * Error fallback: every failure becomes code 1 for the original content.
 */
public final class ResolveFailureHandler implements n<Throwable, ContentData> {
    private final ContentData content;

    public ResolveFailureHandler(ContentData content) {
        this.content = content;
    }

    @Override public ContentData call(Throwable throwable) {
        return PlaybackContentResolver.failResolution(content, throwable);
    }
}
