package app.recordings.manage;

import androidx.fragment.app.DialogFragment;

/**
 * Lifecycle hooks forwarded from the hosting screen, plus a listener and a callback setter.
 */
public interface Presenter {
    void setListener(DialogFragment event);

    void onResume();

    void onPause();

    void onStart();

    void onStop();

    void setCallback(rx.functions.Action0 action);
}
