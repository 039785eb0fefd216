/*
 * Single-method callback receiving two long values and an int.
 */
package app.ui.fps;

public interface FrameDataCallback {
    void onFrame(long epoch, long t, int i);
}
