/*
 * Callback reporting that playback controls were shown or hidden, and whether to animate.
 */
package app.captions;

public interface ControlsListener
{
    void onControlsVisibilityChanged( boolean visible, boolean animate );
}
