/*
 * Sends the two answers of the refresh error alert back to one EpisodeRecordingDetails: retry
 * repeats its loadContent, and cancel pops its screen through the flow navigator, but only when a
 * UI interface is attached.
 */
package d.a.a.a.a.i1.recordings;

import app.error.ErrorAlert;
import app.animation.UiFlowNavigator;
import app.tv.mainmenu.UiFragmentInterface;

public class ErrorDialogListener implements ErrorAlert.RetryListener {
    public final EpisodeRecordingDetails details;

    public ErrorDialogListener(EpisodeRecordingDetails episodeRecordingDetails) {
        this.details = episodeRecordingDetails;
    }

    @Override
    public void onCancel() {
        UiFragmentInterface uiFragmentInterface = this.details.uiFragmentInterface;
        if (uiFragmentInterface != null) {
            ((UiFlowNavigator) uiFragmentInterface).doPop(true);
        }
    }

    @Override
    public void onRetry() {
        this.details.loadContent();
    }
}
