/*
 * Creates a new profile or edits an existing one, choosing edit mode when the arguments hold a
 * profile serialized with Gson under "selected profile". The avatar comes from the image picked on
 * ProfileImagesFragment, which arrives through that class's static subject. Without a pick it
 * falls back to the profile's own avatar key, then to the first unused avatar, and it is redrawn
 * on every resume and whenever ProfileImageModel reports a load. Pressing save checks the trimmed
 * name, then sends an add or update request. AddProfileSubscriber or UpdateProfileSubscriber then
 * either pops the screen or shows an error that can retry.
 */
package app.profile.menu;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.android.schedulers.AndroidSchedulers;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.core.ui.AnimatedButton;
import com.symerex.client.connect.core.util.ImmutableMap;
import com.symerex.client.rest.data.AddProfilePostData;
import com.symerex.client.rest.data.Profile;

import app.alert.AlertBuilder;
import app.alert.SimpleAlert;
import app.analytics.RemoteLogHub;
import app.animation.IntegerIds;
import app.animation.LayoutIds;
import app.animation.StringIds;
import app.animation.TvControllerFragment;
import app.animation.UiFlowNavigator;
import app.animation.ViewIds;
import app.content.ImageLoader;
import app.content.dictionary.Dictionary;
import app.content.util.ContentUtils;
import app.error.ErrorAlert;
import app.profile.avatar.ProfileImageModel;
import app.tv.mainmenu.BaseFragment;
import app.track.model.StringUtils;

import java.util.List;
import java.util.UUID;

/**
 * Fragment to create a new profile or edit an existing profile
 */
public class ProfileDetailsFragment extends BaseFragment {
    /**
     * Holds the name the user types. saveProfile reads and trims it, and ClearNameDialogListener
     * empties it.
     */
    public EditText nameInput;
    public SimpleDraweeView avatarView;
    /**
     * Set only in edit mode, parsed from the arguments in onCreateView. saveProfile writes the new
     * name and avatar into this same object before sending it as the update.
     */
    public Profile profile;
    public AnimatedButton saveButton;
    public AnimatedButton cancelButton;
    /**
     * Content id of the avatar currently shown, set by loadAvatar and used in the image's
     * accessibility description. In edit mode it becomes the empty string when no avatar tile's
     * key matches the profile's avatar.
     */
    public String avatarId;
    /**
     * The image last picked on ProfileImagesFragment, or null. When set it takes priority over the
     * profile's own avatar in both loadAvatar and saveProfile.
     */
    public ContentData selectedImage;

    /**
     * Made in the constructor and ended only in onDestroy, so a pick made on the picker pushed
     * from onKeyUp is recorded across onStop and onStart.
     */
    public Subscription imageSelectionSubscription;
    /**
     * Exists only between onStart and onStop, so only a started fragment reacts to avatar loads.
     */
    public Subscription imageFetchSubscription;
    /**
     * The add and update subscriptions are kept so a repeated save cancels the earlier request and
     * onDestroy can cancel one still pending.
     */
    public Subscription addProfileSubscription;
    public Subscription updateProfileSubscription;

    public ProfileDetailsFragment() {
        imageSelectionSubscription = ProfileImagesFragment.imageSubject.subscribe(new Action1<ContentData>() {
            @Override
            public void call(ContentData contentData) {
                selectedImage = contentData;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isInitialized = true;
        keyHandlingEnabled = false;
        View rootView = inflater.inflate(LayoutIds.tv_full_view_manage_profile_details_fragment, container, false);
        nameInput = (EditText) rootView.findViewById(ViewIds.profile_name);
        nameInput.setHint(Dictionary.getInstance().localize(StringIds.name_placeholder_text));
        avatarView = (SimpleDraweeView) rootView.findViewById(ViewIds.profile_image);
        saveButton = (AnimatedButton) rootView.findViewById(ViewIds.save_button);
        cancelButton = (AnimatedButton) rootView.findViewById(ViewIds.cancel_button);
        TextView profileDetailsTitle = (TextView) rootView.findViewById(ViewIds.profile_details_page_title);

        // Focus goes to the title only on the first visit with accessibility on. Once an image has
        // been picked, focus starts on the name field and loadAvatar later moves it to the avatar.
        if (AppManager.coreManager.getAccessibilityHelper().isEnabled() && selectedImage == null) {
            // set focus to title for accessibility
            profileDetailsTitle.setFocusable(true);
            profileDetailsTitle.requestFocus();
            ContentUtils.requestAccessibilityFocus(profileDetailsTitle);
        } else {
            nameInput.requestFocus();
        }
        Bundle args = getArguments();
        // Arguments mean edit mode. UserEducationFragment writes the same key with the admin
        // profile serialized by Gson.
        if (args != null) {
            String serialized = args.getString("selected profile");
            profile = new Gson().fromJson(serialized, Profile.class);
            nameInput.setText(profile.user_nick_name);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (imageSelectionSubscription != null) {
            imageSelectionSubscription.unsubscribe();
        }
        if (addProfileSubscription != null) {
            addProfileSubscription.unsubscribe();
        }
        if (updateProfileSubscription != null) {
            updateProfileSubscription.unsubscribe();
        }
    }

    @Override
    public String getScreenName() {
        return "Settings/Profile Details";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume shows an image picked on the picker screen as soon as this
        // fragment comes back.
        loadAvatar();
    }

    @Override
    public void onStart() {
        super.onStart();
        ((TvControllerFragment) controller).showSpinner();
        ProfileImageModel model = ProfileImageModel.getInstance();
        // The spinner shown just above stays until this subject emits, and the callback hides it
        // whether or not the load worked.
        imageFetchSubscription = model.avatarLoadedSubject.subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean didLoad) {
                ((TvControllerFragment) controller).hideSpinner();
                // A failed load is logged and offers a retry alert. ImageRetryAction then reloads,
                // and its result comes back through this same subscription.
                if (didLoad) {
                    loadAvatar();
                    if (avatarId != null) {
                        avatarView.setContentDescription(
                                Dictionary.getInstance().localize(
                                        StringIds.accessibility_edit_profile_image,
                                        ImmutableMap.of("{REF_ID}", avatarId)));
                    }
                } else {
                    RemoteLogHub.getInstance().log("NET003DEBUG", EventConstants.LogLevel.DEBUG,
                            "ProfileDetailsFullViewFragment error fetching profile image", new Object[0]);
                    showImageFetchError();
                }
            }
        });
        // Starts the load whose outcome the callback above receives.
        model.loadAvatarImages(getContext().getApplicationContext());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ended here and made again in onStart, so each start has exactly one live avatar-load
        // callback.
        if (imageFetchSubscription != null) {
            imageFetchSubscription.unsubscribe();
        }
    }

    private void showImageFetchError() {
        ErrorAlert.Builder alert = new ErrorAlert.Builder("error fetching profile image");
        alert.setRetryAction(new ImageRetryAction(this));
        alert.show(getActivity());
    }

    public void showSaveError(String cause, Throwable throwable) {
        ErrorAlert.Builder alert = new ErrorAlert.Builder("error saving profile: " + cause);
        // The retry calls saveProfile again, so it re-checks and resends whatever name and avatar
        // are current at that moment.
        alert.setRetryAction(new SaveProfileAction(this));
        alert.cause = throwable;
        alert.show(getActivity());
    }

    /**
     * Checks the trimmed name, then sends an add request (profile null) or an update request (edit
     * mode). The name fails when it is empty, longer than profile_name_max_length, or used by
     * another loaded profile ignoring case. For example, renaming "Kids" to "kids " trims to
     * "kids", which matches the current name ignoring case, so it passes without the availability
     * check. Creating "kids" while a "Kids" profile is loaded fails.
     */
    public final void saveProfile() {
        boolean canSaveProfile = true;
        String nameStripped = nameInput.getText().toString();
        String trimmedNickName = nameStripped.trim();
        Resources r = getResources();
        int profileNameLength = r.getInteger(IntegerIds.profile_name_max_length);

        if (profile != null) {
            // Skipping the availability check when the name is unchanged, ignoring case, stops the
            // edited profile from clashing with its own entry in the loaded list.
            if (!profile.user_nick_name.equalsIgnoreCase(trimmedNickName) && !isNickNameAvailable(trimmedNickName)) {
                //another profile already uses this display name, fail
                canSaveProfile = false;
            }
        } else if (!isNickNameAvailable(trimmedNickName)) {
            //display name is taken fail
            canSaveProfile = false;
        }
        //if display name is empty or longer than the maximum length then fail
        if (!canSaveProfile || StringUtils.isEmpty(trimmedNickName)
                || trimmedNickName.length() > profileNameLength) {
            //alert user & fail
            AlertBuilder builder = new SimpleAlert.SimpleAlertBuilder();
            builder.messageId = StringIds.profile_name_invalid_message;
            builder.dismissed = true;
            // Any button on this alert clears the name and refocuses the field through
            // ClearNameDialogListener. The method then returns without sending anything.
            builder.buttonListener = new ClearNameDialogListener(this);
            builder.show(getActivity());
            canSaveProfile = false;
        }
        if (!canSaveProfile) {
            return;
        }

        String name = nameInput.getText().toString();
        name = name.trim();
        if (profile == null) {
            // new profile
            AddProfilePostData dto = new AddProfilePostData();
            // A new random UUID is made on every call, so each retry after an error sends a fresh
            // partner_profile_id.
            dto.partner_profile_id = UUID.randomUUID().toString();
            dto.user_nick_name = name;
            // Avatar order for a new profile: the key of the picked image, else the key of the
            // first unused avatar, else null when neither key is non-empty.
            if (!ProfileImageModel.avatarKey(selectedImage).isEmpty()) {
                dto.avatar_url = ProfileImageModel.avatarKey(selectedImage);
            } else if (!getFirstImageUrl().isEmpty()) {
                dto.avatar_url = getFirstImageUrl();
            } else {
                dto.avatar_url = null;
            }

            // Nothing is sent without a navigator, since both subscribers pop the screen through
            // it.
            if (uiFragmentInterface != null) {
                // Cancels an earlier add request still pending, so only the latest result reaches
                // the UI.
                if (addProfileSubscription != null) {
                    addProfileSubscription.unsubscribe();
                }
                ((TvControllerFragment) controller).beginBlockingPlayback();
                // Blocking playback was begun just above, and AddProfileSubscriber ends it on both
                // success and error.
                addProfileSubscription = ProfileManager.getInstance().addProfile(dto)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new AddProfileSubscriber(this));
            }
        } else {
            // edited profile
            profile.user_nick_name = name;
            // In edit mode the existing avatar is kept unless a picked image gives a non-empty
            // key.
            if (!ProfileImageModel.avatarKey(selectedImage).isEmpty()) {
                profile.avatar_url = ProfileImageModel.avatarKey(selectedImage);
            }
            if (uiFragmentInterface != null) {
                // loadAvatar can store the empty string from getFirstImageUrl when no unused
                // avatar exists. It is sent as null instead.
                if (profile.avatar_url.isEmpty()) {
                    profile.avatar_url = null;
                }
                if (updateProfileSubscription != null) {
                    updateProfileSubscription.unsubscribe();
                }
                ((TvControllerFragment) controller).beginBlockingPlayback();
                updateProfileSubscription = ProfileManager.getInstance().updateProfile(profile)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new UpdateProfileSubscriber(this));
            }
        }
    }

    /**
     * Returns true when no loaded profile uses the given display name, ignoring case.
     */
    public final boolean isNickNameAvailable(final String name) {
        // Works synchronously: toBlocking waits on the filtered stream, and firstOrDefault(null)
        // gives null when no profile matches, including when the list is empty. In that case the
        // method returns true.
        Observable<Profile> profileObservable = Observable.from(ProfileManager.getInstance().getLoadedProfiles())
                .filter(new Func1<Profile, Boolean>() {
                    @Override
                    public Boolean call(Profile p) {
                        return p.user_nick_name.equalsIgnoreCase(name);
                    }
                });
        return (Profile) profileObservable.toBlocking().firstOrDefault(null) == null;
    }

    /**
     * Picks one of three cases. With a picked image, it loads that image at avatarView's current
     * size and focuses it. In edit mode, it shows the profile's avatar and finds its content id
     * among the avatar tiles. With neither, it previews the first unused avatar.
     */
    public final void loadAvatar() {
        if (selectedImage != null) {
            ImageLoader loader = new ImageLoader(avatarView);
            loader.setContent(selectedImage);
            loader.width = avatarView.getWidth();
            loader.height = avatarView.getHeight();
            loader.load();
            avatarId = selectedImage.contentId;
            avatarView.requestFocus();
            ContentUtils.requestAccessibilityFocus(avatarView);
        } else if (profile != null) {
            if (StringUtils.isEmpty(profile.avatar_url)) {
                // The fallback key is written into the profile itself, so saveProfile sends it
                // unless an image is picked later.
                profile.avatar_url = getFirstImageUrl();
                List<ContentData> list = ProfileImageModel.getInstance().getUnusedAvatars();
                if (StringUtils.hasItems(list)) {
                    avatarId = list.get(0).contentId;
                }
            }
            ProfileImageModel.displayAvatar(profile, avatarView);
            ProfileImageModel model = ProfileImageModel.getInstance();
            String avatarUrl = profile.avatar_url;
            List<ContentData> avatars = model.avatarTiles;
            // find the id of the image whose key matches the profile's avatar
            String matchedId = "";
            if (avatars != null) {
                for (ContentData data : avatars) {
                    // Tiles are matched by avatarKey against the stored URL, so avatarId follows
                    // the profile's actual avatar. If nothing matches, the empty string is kept.
                    if (ProfileImageModel.avatarKey(data).equals(avatarUrl)) {
                        matchedId = data.contentId;
                        break;
                    }
                }
            }
            avatarId = matchedId;
        } else {
            // For a new profile, a temporary Profile carries the URL only so displayAvatar can
            // draw it. Nothing is shown when no unused avatar exists.
            String url = getFirstImageUrl();
            if (!url.isEmpty()) {
                Profile p = new Profile();
                p.avatar_url = url;
                ProfileImageModel.displayAvatar(p, avatarView);
                List<ContentData> list = ProfileImageModel.getInstance().getUnusedAvatars();
                if (StringUtils.hasItems(list)) {
                    avatarId = list.get(0).contentId;
                }
            }
        }
    }

    /**
     * Returns the avatarKey of the first unused avatar, or the empty string when there is none.
     * Callers test the result with isEmpty rather than for null.
     */
    public final String getFirstImageUrl() {
        ProfileImageModel model = ProfileImageModel.getInstance();
        List<ContentData> avatars = model.getUnusedAvatars();
        String url = "";
        if (StringUtils.hasItems(avatars)) {
            url = ProfileImageModel.avatarKey(avatars.get(0));
        }
        return url;
    }

    @Override
    public boolean onKeyUp(KeyEvent event) {
        View currentFocus = getActivity().getCurrentFocus();
        // The D-pad center key acts on the focused view: the save button saves, the cancel button
        // pops, and the avatar pushes the picker. Every key is still passed to the base class
        // afterwards.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
            if (ViewIds.save_button == currentFocus.getId()) {
                saveProfile();
            } else if (ViewIds.cancel_button == currentFocus.getId()) {
                if (uiFragmentInterface != null) {
                    ((UiFlowNavigator) uiFragmentInterface).doPop(true);
                }
            } else if (ViewIds.profile_image == currentFocus.getId()) {
                if (uiFragmentInterface != null) {
                    // The picker reports its choice through ProfileImagesFragment.imageSubject.
                    // The constructor's subscription records it, and onResume shows it.
                    SelectProfileImageFragment imageFragment = new SelectProfileImageFragment();
                    ((UiFlowNavigator) uiFragmentInterface).pushUIFragment(imageFragment, true);
                }
            }
        }
        // Back hides the spinner that onStart or an image retry may have left showing.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            ((TvControllerFragment) controller).hideSpinner();
        }
        return super.onKeyUp(event);
    }
}
