/*
 * Drives profile deletion from a confirmation dialog. A positive answer starts blocking, cancels
 * any earlier pending removal, and subscribes to the profile manager's remove call on the main
 * thread. Success goes to DeleteProfileAction and failure to DeleteProfileErrorAction. Both reach
 * back to this presenter through the shared DeleteProfileState, whose callbacks are this presenter
 * and whose subscription holds the pending call.
 */
package app.ui.deleteprofile;

import android.app.Dialog;
import android.content.DialogInterface;

import rx.Subscription;

import com.symerex.client.connect.core.log.event.screen.ViewedScreenEvent;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.rest.data.Profile;

import app.analytics.RemoteLogHub;
import app.animation.ContentSource;
import app.animation.TvControllerFragment;
import d.a.a.a.b.analytics.Analytics;
import app.tv.mainmenu.UiFragmentInterface;

public class DeleteProfilePresenter implements DeleteProfileState.StateCallbacks {


    public final DeleteProfileState state;
    // The view of the fragment attached with this presenter
    public final ContentSource view;
    // Parent fragment's callbacks
    public final DeleteProfileCallbacks callbacks;

    public DeleteProfilePresenter(UiFragmentInterface fragment, ContentSource view, DeleteProfileCallbacks callbacks) {
        this.view = view;
        this.callbacks = callbacks;

        // Passing this to the state lets both result actions cast state.callbacks back to this
        // presenter.
        state = new DeleteProfileState(this);
    }

    /**
     * Records the delete dialog as a screen view in both the analytics tracker and the remote log
     * stream.
     */
    public static void trackDeleteDialog(Dialog dialog) {
        Analytics.trackScreenView("Delete Profile");
        RemoteLogHub logHub = RemoteLogHub.getInstance();
        ViewedScreenEvent event = new ViewedScreenEvent("Delete Profile");
        logHub.events.screenViews.onNext(event);
    }

    /**
     * which is the dialog button id. Only the positive button starts a removal; the negative
     * button and any other value do nothing.
     */
    public void deleteProfile(Profile user, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE: {
                ((TvControllerFragment) view).beginBlockingPlayback();
                // Cancel a delete call that is still running
                Subscription subscription = state.subscription;
                // Unsubscribing the previous call means only the latest removal's result reaches
                // the actions.
                if (subscription != null) {
                    subscription.unsubscribe();
                }

                ProfileManager profileManager = ProfileManager.getInstance();
                // 1 when the active profile itself is removed, 2 otherwise
                final int removeMode = profileManager.getActiveProfileId().equals(user.profile_id) ? 1 : 2;

                // Results are delivered on the main thread, where both actions change views.
                state.subscription = profileManager.removeProfile(user.profile_id)
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new DeleteProfileAction(state, removeMode), new DeleteProfileErrorAction(state));
                break;
            }
            case DialogInterface.BUTTON_NEGATIVE:
            default:
                break;
        }

    }

    public interface DeleteProfileCallbacks {

    }
}
