/*
 * Renders one row per profile with its name, avatar and edit and remove buttons.
 * ManageProfilesFragment wraps each profile in ProfileItem and maps that class to this presenter.
 * onBindRowViewHolder fills the cell and installs both click handlers, each of which casts the
 * listener to ManageProfilesFragment to reach its router, rowHost and shared
 * DeleteProfilePresenter. Edit pushes a ProfileDetailsFragment carrying the profile as JSON;
 * remove shows a confirmation alert whose chosen button is handed to the delete presenter. Admin
 * profiles get no usable remove button.
 */
package app.profile.menu;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.symerex.client.connect.core.ui.AnimatedButton;
import com.symerex.client.connect.core.util.ImmutableMap;
import com.symerex.client.rest.data.Profile;

import app.animation.DimenIds;
import app.animation.LayoutIds;
import app.animation.StringIds;
import app.animation.UiFlowNavigator;
import app.animation.ViewIds;
import app.tv.mainmenu.UiFragmentInterface;
import app.ui.deleteprofile.DeleteProfilePresenter;

import app.profile.avatar.ProfileImageModel;
import app.alert.AlertBuilder;
import app.alert.BaseAlert;
import app.alert.SimpleAlert;
import app.content.dictionary.Dictionary;

import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

/**
 * Presenter that renders a profile cell with edit and remove buttons.
 */
public class EditRemoveProfilesPresenter extends RowPresenter {

    /**
     * Wrapper that lets the presenter selector tell profile rows from the add row by class, and
     * hands the profile to onBindRowViewHolder.
     */
    public static class ProfileItem extends Row {
        public Profile profile;

        public ProfileItem(Profile profileItem) {
            profile = profileItem;
        }
    }

    public static class EditRemoveViewHolder extends RowPresenter.ViewHolder {
        public final TextView nameView;
        public final SimpleDraweeView avatarView;
        public final AnimatedButton editButton;
        public final AnimatedButton removeButton;

        /**
         * Views are looked up once per inflated cell so each later bind only sets content and
         * listeners.
         */
        public EditRemoveViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(ViewIds.profile_name);
            avatarView = (SimpleDraweeView) itemView.findViewById(ViewIds.avatar);
            editButton = (AnimatedButton) itemView.findViewById(ViewIds.profile_button_edit);
            removeButton = (AnimatedButton) itemView.findViewById(ViewIds.profile_button_remove);
        }
    }

    public interface EditProfileListener {

    }

    /**
     * Set by the constructor; while it is null both buttons do nothing when clicked.
     */
    public EditProfileListener listener;

    public EditRemoveProfilesPresenter(EditProfileListener listener) {
        this.listener = listener;
        setHeaderPresenter(null);
    }

    @Override
    public RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        Context mContext = parent.getContext();
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View item = inflater.inflate(LayoutIds.tv_edit_remove_profiles, parent, false);
        // Same fixed width as the add cell, so add and profile cells line up in the list.
        int width = (int) item.getResources().getDimension(DimenIds.tv_profile_cell_width);
        item.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        return new EditRemoveViewHolder(item);
    }

    @Override
    public void onBindRowViewHolder(RowPresenter.ViewHolder holder, Object item) {
        super.onBindRowViewHolder(holder, item);
        final Profile profile = ((ProfileItem)item).profile;
        final EditRemoveViewHolder viewHolder = (EditRemoveViewHolder) holder;
        viewHolder.nameView.setText(profile.user_nick_name);
        ProfileImageModel.displayAvatar(profile, viewHolder.avatarView);

        // The translated text gets the nickname in place of {PROFILE_NAME}, so screen readers name
        // the profile being edited.
        viewHolder.editButton.setContentDescription(
                Dictionary.getInstance().translate(StringIds.accessibility_edit_profile, ImmutableMap.of("{PROFILE_NAME}", profile.user_nick_name))
        );
        viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    ManageProfilesFragment fragment = (ManageProfilesFragment) listener;
                    ProfileDetailsFragment details = new ProfileDetailsFragment();
                    // The profile is serialized with Gson because a Bundle holds strings; the
                    // details fragment must read it back under the same "selected profile" key.
                    Gson gson = new Gson();
                    String json = gson.toJson(profile);
                    Bundle bundle = new Bundle();
                    bundle.putString("selected profile", json);
                    details.setArguments(bundle);
                    UiFragmentInterface router = fragment.router;
                    if (router != null) {
                        ((UiFlowNavigator) router).pushUIFragment(details, true);
                    }
                    // Clears the selected state so the button does not stay highlighted when the
                    // user comes back to this list.
                    viewHolder.editButton.setSelected(false);
                }
            }
        });
        viewHolder.removeButton.setContentDescription(
                Dictionary.getInstance().translate(StringIds.accessibility_remove_profile, ImmutableMap.of("{PROFILE_NAME}", profile.user_nick_name))
        );
        // is_admin_profile is a string; parseBoolean is true only for "true" in any case, so null
        // or any other value leaves the button visible. INVISIBLE keeps the button's space, so
        // admin cells keep the same layout.
        if(Boolean.parseBoolean(profile.is_admin_profile)) { //Do not allow admin profile to be deleted
                viewHolder.removeButton.setVisibility(View.INVISIBLE);}
        else{
                viewHolder.removeButton.setVisibility(View.VISIBLE);
                viewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            ManageProfilesFragment fragment = (ManageProfilesFragment) listener;
                            // Created on the first remove click and stored on the fragment, so
                            // later removals reuse it and the fragment's onDestroy can unsubscribe
                            // its pending work.
                            if (fragment.removePresenter == null) {
                                fragment.removePresenter = new DeleteProfilePresenter(
                                        fragment.router, fragment.rowHost, fragment.selectionCallback);
                            }
                            final DeleteProfilePresenter removePresenter = fragment.removePresenter;
                            androidx.fragment.app.FragmentActivity activity = fragment.getActivity();

                            // Ask for confirmation before removing the profile
                            BaseAlert.ButtonClickListener onRemove = which -> removePresenter.deleteProfile(profile, which);
                            // The chosen button arrives as which and is passed on to
                            // deleteProfile, which decides from it; the show listener reports that
                            // the dialog appeared.
                            BaseAlert.DialogShowListener onShow = DeleteProfilePresenter::trackDeleteDialog;
                            String nickname = profile.user_nick_name;
                            Dictionary d = Dictionary.getInstance();
                            AlertBuilder builder = new SimpleAlert.SimpleAlertBuilder();
                            // Title and message replace {PROFILE_NICKNAME}, a different
                            // placeholder from the {PROFILE_NAME} key used for the accessibility
                            // texts.
                            builder.title = d.translate(StringIds.remove_profile_alert_title, ImmutableMap.of("{PROFILE_NICKNAME}", nickname));
                            builder.message = d.translate(StringIds.remove_profile_alert_message, ImmutableMap.of("{PROFILE_NICKNAME}", nickname));
                            builder.positiveButtonTextId = StringIds.remove_forever_text;
                            builder.negativeButtonTextId = StringIds.tv_delete_profile_alert_cancel;
                            builder.cancelable = true;
                            builder.buttonListener = onRemove;
                            builder.showListener = onShow;
                            builder.build().show(activity);
                            // Clears the selected state, as the edit button does after navigating.
                            viewHolder.removeButton.setSelected(false);

                        }
                    }
                });
            }
    }
}
