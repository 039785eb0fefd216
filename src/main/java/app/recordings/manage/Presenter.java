package app.recordings.manage;

import androidx.fragment.app.DialogFragment;

/**
 * Progress hooks shown while a recording request runs, plus a dialog listener and a callback setter.
 */
public interface Presenter {
    void setListener(DialogFragment event);

    void hideProgress();

    void hideBlockingProgress();

    void showProgress();

    void showBlockingProgress();

    void setCallback(rx.functions.Action0 action);
}
