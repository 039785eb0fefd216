package d.a.a.a.c.playback;

import c0.e0.b;

public final class SubscriptionCloser implements b {
    public static final SubscriptionCloser instance = new SubscriptionCloser();

    private SubscriptionCloser() {
    }

    /**
     * Ignores its argument and clears any pending profile-selection subscription.
     */
    @Override
    public void call(Object obj) {
        PlaybackFlowController.unsubscribePendingSelection();
    }
}
