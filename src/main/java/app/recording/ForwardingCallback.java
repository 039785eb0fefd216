/*
 * Wraps a listener and passes each change notification on to it, and does nothing when the wrapped
 * listener is null.
 */
package app.recording;

import app.recordings.manage.BoolIntListener;

public final class ForwardingCallback implements BoolIntListener {
    private final BoolIntListener next;

    public ForwardingCallback(BoolIntListener next) {
        this.next = next;
    }

    @Override
    public final void onChanged(boolean changed, int index) {
        if (next != null) {
            next.onChanged(changed, index);
        }
    }
}
