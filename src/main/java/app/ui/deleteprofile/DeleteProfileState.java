package app.ui.deleteprofile;

import rx.Subscription;

/**
 * Shared by the presenter and both result handlers: the running call plus the presenter callbacks.
 */
public class DeleteProfileState {

    // Subscription of the running delete call
    public Subscription subscription;

    // The callbacks
    public StateCallbacks callbacks;

    public DeleteProfileState(StateCallbacks cb) {
        callbacks = cb;
    }


    // Represents parent callbacks
    public interface StateCallbacks {

    }

}
