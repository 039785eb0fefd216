package app.channel.switching;

import c0.z_2;

import app.parental2.PinResultListener;

/**
 * Callback for pin result.
 */
public class PinCallback implements PinResultListener {

    public final PinAuthorizer owner;
    public final z_2 callback;
    public PinCallback(PinAuthorizer owner, z_2 emitter) {
        this.owner = owner;
        this.callback = emitter;
    }

    @Override
    public void onFailure() {
        // Each outcome is passed to the emitter first and then reported.
        callback.a(false);
        PinAuthorizer.reportPinResult(owner, false);
    }

    @Override
    public void onSuccess() {
        callback.a(true);
        PinAuthorizer.reportPinResult(owner, true);
    }
}
