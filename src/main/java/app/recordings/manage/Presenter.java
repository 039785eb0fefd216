package app.recordings.manage;

import r.k.a.b;

/**
 * Lifecycle hooks forwarded from the hosting screen, plus a listener and a callback setter.
 */
public interface Presenter {
    void setListener(b event);

    void onResume();

    void onPause();

    void onStart();

    void onStop();

    void setCallback(c0.e0.a action);
}
