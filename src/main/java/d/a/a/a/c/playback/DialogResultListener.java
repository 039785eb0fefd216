/*
 * Turns the PIN dialog's outcome into a single Boolean for the emitter given at construction:
 * success emits true and failure emits false. The dialog source argument is not kept.
 */
package d.a.a.a.c.playback;

import rx.SingleEmitter;

import app.parental2.PinResultListener;

public class DialogResultListener implements PinResultListener {
    public final SingleEmitter resultSubscriber;

    @Override
    public void onFailure() {
        this.resultSubscriber.onSuccess(false);
    }

    @Override
    public void onSuccess() {
        this.resultSubscriber.onSuccess(true);
    }

    public DialogResultListener(ProfileSelectionDialogSource profileSelectionDialogSource, SingleEmitter subscriber) {
        this.resultSubscriber = subscriber;
    }
}
