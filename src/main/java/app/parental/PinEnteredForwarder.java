/*
 * Sends each PIN entered on the change-PIN screen to that fragment's use case. The use-case field
 * is read at call time, so it must be set by then.
 */
package app.parental;

import com.symerex.client.connect.core.parental.CustomPinEditTextView;

public final class PinEnteredForwarder implements CustomPinEditTextView.OnPinEnteredListener {
    private final ChangePinFragment fragment;

    public PinEnteredForwarder(final ChangePinFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onPinEntered(final String pin) {
        this.fragment.parentalControlsUseCase.changePin(pin);
    }
}
