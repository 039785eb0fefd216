package app.playback.controls;

import android.view.MotionEvent;

/**
 * Touch handling hooks for the playback view.
 */
public interface TouchInterceptor {
    boolean interceptTouch(MotionEvent motionEvent);

    boolean handleTouch(MotionEvent motionEvent);
}
