package app.animation;

import android.view.KeyEvent;

/**
 * The TV controller as seen by the screens it hosts. Screens keep it as their controller and cast
 * it to {@link TvControllerFragment} for the rest; key events injected from outside (deep links,
 * voice commands) enter the controller's key routing through {@link #onKeyEvent(KeyEvent)}.
 */
public interface ContentSource {

    void onKeyEvent(KeyEvent event);
}
