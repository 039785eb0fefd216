/*
 * Turns the result of a PIN prompt into the value of a Single. Success emits true and failure
 * emits false, and each result is then reported through PinAuthorizer.reportPinResult.
 */
package app.channel.switching;

import rx.SingleEmitter;

import app.parental2.PinResultListener;

/**
 * Callback for pin result.
 */
public class PinCallback implements PinResultListener {

    public final PinAuthorizer owner;
    public final SingleEmitter callback;
    public PinCallback(PinAuthorizer owner, SingleEmitter emitter) {
        this.owner = owner;
        this.callback = emitter;
    }

    @Override
    public void onFailure() {
        callback.onSuccess(false);
        PinAuthorizer.reportPinResult(owner, false);
    }

    @Override
    public void onSuccess() {
        callback.onSuccess(true);
        PinAuthorizer.reportPinResult(owner, true);
    }
}
