/*
 * Shared action that clears any pending profile-selection wait in PlaybackFlowController whenever
 * it is called, whatever the argument.
 */
package d.a.a.a.c.playback;

import rx.functions.Action1;

public final class SubscriptionCloser implements Action1 {
    public static final SubscriptionCloser instance = new SubscriptionCloser();

    private SubscriptionCloser() {
    }

    @Override
    public void call(Object obj) {
        PlaybackFlowController.unsubscribePendingSelection();
    }
}
