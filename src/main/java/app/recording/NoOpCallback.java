/*
 * Shared listener that ignores every change notification, for callers that must pass a non-null
 * listener.
 */
package app.recording;

import app.recordings.manage.BoolIntListener;

public final class NoOpCallback implements BoolIntListener {
    public static final NoOpCallback INSTANCE = new NoOpCallback();

    private NoOpCallback() {
    }

    @Override
    public final void onChanged(boolean changed, int index) { /* NoOp */ }
}
