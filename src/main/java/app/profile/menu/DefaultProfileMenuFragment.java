/*
 * Shows the loaded profiles as one row of cards and switches the active profile when a card is
 * clicked. onCreate registers the fragment as its own click and selection listener and calls
 * buildRows, which reads ProfileManager to fill the row and to find the index of the active
 * profile. A click blocks playback on rowHost and subscribes a SwitchProfileSubscriber to the
 * manager's switch Single on the main thread. That subscriber ends the block and either resets the
 * UI at once or sets switchPending so onResume resets it. router, rowHost and the flags are read
 * in onCreate and on click, so the creator sets them before committing the fragment.
 */
package app.profile.menu;

import android.content.Context;
import android.os.Bundle;

import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.rest.data.Profile;
import com.symerex.client.util.NetworkUtil;

import app.animation.ContentSource;
import app.animation.DimenIds;
import app.animation.TvControllerFragment;
import app.animation.UiFlowNavigator;
import app.tv.mainmenu.UiFragmentInterface;
import app.browse.paging.BrowseHelper;
import app.tv.presenters.GridRowPresenter;

import app.track.model.StringUtils;

import app.error.ErrorAlert;
import app.analytics.RemoteLogHub;

import java.util.List;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

/**
 * Shows a list of profiles for the user to choose from.
 * <p/>
 * Selecting a profile switches the active profile, resets the UI and gives the profile to the
 * {@link app.profile.menu.DefaultProfileMenuFragment.ProfileSwitchListener}, if one is set.
 */
public class DefaultProfileMenuFragment extends androidx.leanback.app.RowsSupportFragment implements OnItemViewSelectedListener, OnItemViewClickedListener {
    /**
     * Navigator used to reset the UI; while it is null, clicks on cards are ignored.
     */
    public UiFragmentInterface router;
    /**
     * Cast to TvControllerFragment to block playback while a switch runs; SwitchProfileSubscriber
     * ends the block on both success and failure.
     */
    public ContentSource rowHost;
    /**
     * When true, buildRows records the active profile's index so the grid presenter gets it; it is
     * also passed to the card presenter as its highlight flag.
     */
    public boolean selectActive;
    /**
     * Set by SwitchProfileSubscriber when a switch completes while this fragment is not resumed,
     * so onResume can reset the UI; it is not cleared in this class.
     */
    public boolean switchPending;

    /**
     * Switch listener set on this page
     */
    public ProfileSwitchListener switchListener;

    /**
     * When true, clicking the profile that is already active does nothing, and a successful switch
     * shows a toast; it is also passed to the card presenter as its last argument.
     */
    public boolean showSwitchToast;

    /**
     * Passed to ProfileCardPresenter as its second, centered argument, where false adds a start
     * margin that centers the row.
     */
    public boolean compactLayout = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOnItemViewClickedListener((androidx.leanback.widget.BaseOnItemViewClickedListener) this);
        setOnItemViewSelectedListener((androidx.leanback.widget.BaseOnItemViewSelectedListener) this);
        buildRows();
    }

     /**
     * Builds and displays the different cards for the profiles
     */
    public final void buildRows() {
        ProfileManager profileManager = ProfileManager.getInstance();
        List<Profile> loadedProfiles = profileManager.getLoadedProfiles();

        Profile adminProfile = profileManager.getAdminProfile();
        Profile currentProfile = profileManager.getActiveProfile();
        // The last active id wins; only when it is empty does the current profile's id, then the
        // admin profile's id, take its place.
        String activeProfile = profileManager.getLastActiveProfileId();
        if(StringUtils.isEmpty(activeProfile)){
            if (currentProfile != null) {
                activeProfile = currentProfile.profile_id;
            } else if (adminProfile != null) {
                activeProfile = adminProfile.profile_id;
            }
        }

        //Pass in the number of profiles to get the correct card layout
        ProfileCardPresenter profileCardPresenter = new ProfileCardPresenter(
                loadedProfiles.size(), compactLayout, selectActive, showSwitchToast);
        // The presenter above receives compactLayout, selectActive and showSwitchToast as its
        // centered, highlight and menu-layout arguments, in that order.
        ArrayObjectAdapter profileAdapter = new ArrayObjectAdapter(profileCardPresenter);
        int activePosition = -1;
        for (int i = 0; i < loadedProfiles.size(); i++) {
            Profile profile = loadedProfiles.get(i);
            profileAdapter.add(profile);
            // The id match ignores case and needs selectActive. Example: ids "a", "B", "c" with
            // active "b" and selectActive true give activePosition 1; with selectActive false it
            // stays -1.
            if (activeProfile.equalsIgnoreCase(profile.profile_id) && selectActive) {
                activePosition = i;
            }
        }
        ListRow profileRow = new ListRow(profileAdapter);

       //Calculating the padding for the cards based on the layout

        int itemPadding =    (int) getResources().getDimension(DimenIds.tv_profile_default_menu_item_horizontal_padding);

        // activePosition is -1 when selectActive is false or no loaded profile matches the active
        // id.
        GridRowPresenter gridPresenter = new GridRowPresenter(3, false, itemPadding, activePosition);
        BrowseHelper.disableItemAnimation(gridPresenter);
        ArrayObjectAdapter mAdapter = new ArrayObjectAdapter(gridPresenter);


        // mAdapter is new here, so it ends up holding only this one profile row.
        mAdapter.add(mAdapter.size(), profileRow);

        // mAdapter is created on each call, so this check always passes and every rebuild installs
        // a new adapter.
        if (getAdapter() != mAdapter) {
            setAdapter(mAdapter);
        }

    }

    @Override
    public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object o, RowPresenter.ViewHolder rowViewHolder, Row row) {
        Row listRow = (Row) row;
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        Row listRow = (Row) row;

        // Without a router the click is dropped, with no error shown.
        if (router != null) {
            Profile profileToSwitchTo = (Profile) item;

            Profile currentProfile = ProfileManager.getInstance().getActiveProfile();
            if (currentProfile == null) {
                //This is not expected to happen
                showSwitchError(new IllegalStateException("Active profile shouldn't be null here"));
                return;
            }
            // Only with showSwitchToast does a click on the current profile stop here; otherwise
            // the switch runs again for the same id.
            if (showSwitchToast && currentProfile.profile_id.equals(profileToSwitchTo.profile_id)) {
                //no profile switch necessary
                return;
            }

            ((TvControllerFragment) rowHost).beginBlockingPlayback();

            // Results are observed on the main thread because the subscriber shows alerts and
            // toasts and resets fragments.
            ProfileManager.getInstance().switchActiveProfileSingle(profileToSwitchTo.profile_id)
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new SwitchProfileSubscriber(this));
        }
    }

    public final void showSwitchError(Throwable throwable) {
        // A detached fragment has no activity to show the alert on, so the error is neither logged
        // nor shown.
        if (getActivity() == null) {
            return;
        }

        RemoteLogHub logMgr = RemoteLogHub.getInstance();
        // Logs the throwable together with the current network state, then shows an alert with
        // only an OK button and the throwable attached as its cause.
        logMgr.logDebug("NET003DEBUG",
                "DefaultProfileMenuFragment error in switchProfile: {}, network connected: {}",
                throwable,
                NetworkUtil.isNetworkConnected(getContext()));
        ErrorAlert.Builder error = new ErrorAlert.Builder("DefaultProfileMenu: Switch profile error: " + throwable);
        error.setOkButton();
        error.cause = throwable;
        error.setContext((Context) getActivity());
        error.show(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Completes a switch that finished while this fragment was not resumed.
        if (switchPending) {
            ((UiFlowNavigator) router).resetUI();
        }

    }

    /**
     * Notified by SwitchProfileSubscriber after a switch succeeds, once the UI reset has run or
     * been deferred.
     */
    public interface ProfileSwitchListener {
        /**
         * Called when profile selection successfully completes
         *
         * @param selectedProfile the newly selected profile
         */
        void onProfileSelected(Profile selectedProfile);
    }

}
