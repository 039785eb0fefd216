/*
 * Handles a failed profile removal. It logs the throwable at debug level and ends the blocking
 * state begun in deleteProfile. For a non-null throwable it also logs an error and shows an alert
 * with fixed title and message ids and an OK button on the manage-profiles screen's activity.
 */
package app.ui.deleteprofile;

import rx.functions.Action1;

import com.symerex.client.connect.core.log.event.EventConstants;

import app.animation.StringIds;
import app.animation.TvControllerFragment;
import app.analytics.RemoteLogHub;
import app.error.ErrorAlert;
import app.profile.menu.ManageProfilesDeleteListener;
import app.util.TextBuilders;

public class DeleteProfileErrorAction implements Action1 {

    public final DeleteProfileState state;

    public DeleteProfileErrorAction(DeleteProfileState state) {
        this.state = state;
    }

    @Override
    public void call(Object o) {
        // The argument is cast to Throwable, since the removal observable reports its failure
        // through this action.
        Throwable t = (Throwable) o;
        RemoteLogHub.getInstance().log("NET003DEBUG", EventConstants.LogLevel.DEBUG,
                "Delete Profile Model profile remove error: {}", new Object[]{t});

        DeleteProfilePresenter presenter = (DeleteProfilePresenter) state.callbacks;
        RemoteLogHub.getInstance().log("NET003DEBUG", EventConstants.LogLevel.DEBUG,
                "Error while deleting profile:", new Object[]{t});
        ((TvControllerFragment) presenter.view).endBlockingPlayback();
        // A null throwable still ends the blocking state but shows no alert.
        if (t != null) {
            String logMessage = TextBuilders.appendThrowable(t, TextBuilders.newBuilder("Error while deleting profile: "));
            RemoteLogHub.getInstance().log("c", EventConstants.LogLevel.ERROR, logMessage, new Object[0]);

            String message = TextBuilders.concatThrowable("Error while deleting profile: ", t);
            ManageProfilesDeleteListener listener = (ManageProfilesDeleteListener) presenter.callbacks;
            RemoteLogHub.getInstance().log("NET003DEBUG", EventConstants.LogLevel.DEBUG,
                    "ManageProfilesFragment.handleError()", new Object[0]);
            ErrorAlert.Builder builder = new ErrorAlert.Builder(message);
            builder.titleId = StringIds.manage_recording_error_alert_title;
            builder.messageId = StringIds.connect_shared_profile_failed_message;
            builder.setOkButton();
            builder.cause = t;
            // The alert uses the manage-profiles fragment's activity both as its context and as
            // its host.
            builder.setContext(listener.fragment.getActivity()).show(listener.fragment.getActivity());
        }
    }
}
