/*
 * Lists every loaded profile as an editable row, plus an "add profile" row at the top while slots
 * remain, and rebuilds that list on each resume. loadProfiles builds a ClassPresenterSelector that
 * maps ProfileItem to EditRemoveProfilesPresenter and AddProfileItem to AddProfilePresenter, both
 * holding this fragment as listener. Those presenters read router, rowHost, removePresenter and
 * selectionCallback directly from this fragment. parentListener must be a ProfileSettingsFragment,
 * whose limit banner loadProfiles shows or hides from the remaining slot count; onDestroy
 * unsubscribes any delete still running.
 */
package app.profile.menu;

import android.os.Bundle;
import android.view.View;

import rx.Subscription;

import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.core.ui.AnimatedTextView;
import com.symerex.client.rest.data.Profile;

import app.animation.ContentSource;
import app.animation.TvControllerFragment;
import app.animation.ViewIds;
import app.tv.mainmenu.UiFragmentInterface;
import app.browse.paging.BrowseHelper;
import app.channel.switching.ChannelPicker;
import app.channel.switching.PlaybackHelper;
import app.ui.deleteprofile.DeleteProfilePresenter;

import app.content.util.ContentUtils;

import d.a.a.a.b.epg.ChannelItem;
import app.captions.MediaSessionManager;
import app.playback.session.PlaybackSessionModel;

import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

/**
 * Shows the list of profiles to edit or remove them. For details page see, ProfileDetailsFragment
 */
public class ManageProfilesFragment extends androidx.leanback.app.RowsSupportFragment
        implements OnItemViewSelectedListener,
        EditRemoveProfilesPresenter.EditProfileListener,
        AddProfilePresenter.AddProfileListener {
    /**
     * Set by ProfileSettingsFragment before the commit; the presenters push details screens
     * through it and it is passed to DeleteProfilePresenter and PlaybackHelper.
     */
    public UiFragmentInterface router;
    public ContentSource rowHost;
    /**
     * Cast to ProfileSettingsFragment in loadProfiles; while it is null, no add row is added and
     * the banner is left as it is.
     */
    public ManageProfilesListener parentListener;
    /**
     * Created by EditRemoveProfilesPresenter on the first remove click and reused after that.
     */
    public DeleteProfilePresenter removePresenter;

    public interface ManageProfilesListener {

    }

    /**
     * Keeps track of the selected Profile
     */
    public Profile selectedProfile;

    /**
     * Selection callback for post-deletion refreshes.
     */
    public final DeleteProfilePresenter.DeleteProfileCallbacks selectionCallback =
            new ManageProfilesDeleteListener(this) {

                // Called with the profile picked after the active one was deleted. It keeps or restarts playback according to
                // the channel that should now play.
                @Override
                public void onProfileSelected(Profile profile) {
                    // Determine the channel that should be playing.
                    ChannelItem channel = ChannelPicker.findInitialChannel();
                    // With no initial channel found, playback is left as it is.
                    if (channel == null) {
                        return;
                    }

                    // Determine the channel that is currently playing.
                    PlaybackSessionModel playback = MediaSessionManager.getInstance().getPlaybackSession();
                    // Stays empty when nothing is playing, so the comparison below fails and
                    // initial playback starts instead.
                    String currentlyPlayingChannelId = "";
                    if ((playback != null) && (playback.getProgramData() != null)) {
                        currentlyPlayingChannelId = playback.getProgramData().channel_id;
                    }

                    // Play the selected channel's content if it is the one already playing.
                    if (channel.id.equalsIgnoreCase(currentlyPlayingChannelId)) {
                        PlaybackHelper helper = new PlaybackHelper(router, rowHost);
                        helper.playContent(ContentUtils.channelToContentData(channel));
                        return;
                    }

                    // Otherwise start the initial playback.
                    PlaybackHelper helper = new PlaybackHelper(router, rowHost);
                    helper.startInitialPlayback(false);
                }

            };

    public final void loadProfiles() {
        androidx.leanback.widget.ClassPresenterSelector presenterSelector = new androidx.leanback.widget.ClassPresenterSelector();
        presenterSelector.addClassPresenter(EditRemoveProfilesPresenter.ProfileItem.class,
                new EditRemoveProfilesPresenter(this));
        presenterSelector.addClassPresenter(AddProfilePresenter.AddProfileItem.class,
                new AddProfilePresenter(this));
        BrowseHelper.disableRowAnimations(presenterSelector);
        androidx.leanback.widget.ArrayObjectAdapter mRowsAdapter = new androidx.leanback.widget.ArrayObjectAdapter(presenterSelector);

        ProfileManager pMan = ProfileManager.getInstance();

        // Profile rows keep the manager's order, each appended at the end.
        for (Profile existingProfile : pMan.getLoadedProfiles()) {
            EditRemoveProfilesPresenter.ProfileItem item = new EditRemoveProfilesPresenter.ProfileItem(existingProfile);
            mRowsAdapter.add(mRowsAdapter.size(), item);
        }

        if (parentListener != null) {
            // Example: 2 slots left put the add row at index 0 above all profiles and hide the
            // banner; 0 slots add no row and show the banner.
            if (pMan.getNumberOfRemainingProfileSlots() > 0) {
                AddProfilePresenter.AddProfileItem addProfileItem = new AddProfilePresenter.AddProfileItem();
                mRowsAdapter.add(0, addProfileItem);
                ProfileSettingsFragment profileSettingsFragment = (ProfileSettingsFragment)parentListener;
                profileSettingsFragment.profileLimitLayout.setVisibility(View.GONE);
            } else {
                ProfileSettingsFragment profileSettingsFragment = (ProfileSettingsFragment)parentListener;
                profileSettingsFragment.profileLimitLayout.setVisibility(View.VISIBLE);
            }
        }
        // mRowsAdapter is new on each call, so the adapter is replaced on every load.
        if (getAdapter() != mRowsAdapter) {
            setAdapter(mRowsAdapter);
        }

        // Lets the controller report this screen whenever the list is rebuilt.
        if (rowHost != null) {
            ((TvControllerFragment) rowHost).reportCurrentScreen();
        }

        // Moves selection to the first row, which is the add row when one was added.
        setSelectedPosition(0, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setOnItemViewSelectedListener((OnItemViewSelectedListener)this);
    }

    @Override
    public void onDestroy() {
        if (removePresenter != null) {
            // Unsubscribing stops a running delete from delivering its result after this fragment
            // is gone.
            Subscription subscription = removePresenter.state.subscription;
            if (subscription != null) {
                subscription.unsubscribe();
            }
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding here shows profiles added, edited or removed in screens opened from this list
        // once the user returns.
        loadProfiles();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scroll only as far as needed to bring the focused item into view.
        findGridViewFromRoot(view).setFocusScrollStrategy(1);

        // Hides the grid itself from accessibility; each cell carries its own content
        // descriptions.
        findGridViewFromRoot(view).setImportantForAccessibility(
                View.IMPORTANT_FOR_ACCESSIBILITY_NO
        );
    }

    @Override
    public void onItemSelected(Presenter.ViewHolder o0ViewHolder, Object o, RowPresenter.ViewHolder b, Row o2) {
        // on select, if an "add profile" card was selected, set the focus to it
        Row listRow = (Row) o2;
        // Only the add cell contains the add_profile view; for profile cells the lookup is null
        // and focus is left alone.
        if (o0ViewHolder != null) {
            AnimatedTextView addProfileTextview= (AnimatedTextView) o0ViewHolder.view.findViewById(ViewIds.add_profile);
            if (addProfileTextview != null) {
                addProfileTextview.requestFocus();
            }
        }
    }

}
