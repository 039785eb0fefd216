/*
 * Turns a blackout flag into content: mapping a Single<Boolean> through it returns the stored
 * content, or throws PlaybackResolverException code 7 through rejectIfBlocked when the flag is
 * true.
 */
package app.playback.resolve;

import rx.functions.Func1;

import com.symerex.client.connect.core.datasources.ContentData;

public final class ChannelBlockCheck implements Func1<Boolean, ContentData> {
    private final ContentData content;

    public ChannelBlockCheck(ContentData content) {
        this.content = content;
    }

    @Override public ContentData call(Boolean blocked) {
        return PlaybackContentResolver.rejectIfBlocked(content, blocked);
    }
}
