/*
 * Used with onErrorReturn, it replaces any error with a PlaybackResolverException of code 1 for
 * the stored content, thrown by failResolution.
 */
package app.playback.resolve;

import rx.functions.Func1;

import com.symerex.client.connect.core.datasources.ContentData;

public final class ResolveFailureHandler implements Func1<Throwable, ContentData> {
    private final ContentData content;

    public ResolveFailureHandler(ContentData content) {
        this.content = content;
    }

    @Override public ContentData call(Throwable throwable) {
        return PlaybackContentResolver.failResolution(content, throwable);
    }
}
