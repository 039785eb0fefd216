/*
 * Shows selectable profile rows in a RecyclerView. onCreateViewHolder inflates one row layout into
 * a ProfileRowHolder, and onBindViewHolder fills in the avatar, nickname and spoken label. It then
 * wires a click on the whole row to the listener with that row's profile.
 */
package app.profile.select;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.symerex.client.connect.core.util.ImmutableMap;
import com.symerex.client.rest.data.Profile;
import com.quadro.tv.platform.R;

import app.content.dictionary.Dictionary;
import app.profile.avatar.ProfileImageModel;
import app.util.TextBuilders;

import java.util.List;

public class ProfileSelectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<Profile> profiles;
    public ProfileSelectionListener listener;

    public ProfileSelectionAdapter(List<Profile> profiles, ProfileSelectionListener listener) {
        this.profiles = profiles;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder genericHolder, final int position) {
        // The cast holds because onCreateViewHolder only ever returns a ProfileRowHolder, and the
        // adapter has a single view type.
        ProfileRowHolder profileHolder = (ProfileRowHolder) genericHolder;
        final Profile profile = profiles.get(position);

        ProfileImageModel.showCircularAvatar(profile, profileHolder.avatar);
        profileHolder.nameText.setText(profile.user_nick_name);
        profileHolder.parentLayout.setContentDescription(Dictionary.getInstance()
                .getFormattedString(R.string.accessibility_profile, ImmutableMap.of("{PROFILE_NAME}", profile.user_nick_name)));

        // The lambda captures the profile at bind time. Rebinding a recycled row replaces the
        // listener, so a click reports the profile currently shown.
        profileHolder.itemView.setOnClickListener(view -> listener.onProfileSelected(profile));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = TextBuilders.inflateLayout(parent, R.layout.profile_selection_row, parent, false);
        return new ProfileRowHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // Reads the list through the reference given to the constructor, so changes to it need the
        // usual notify calls.
        return profiles.size();
    }

    /**
     * This is a non-static inner class, so each holder keeps a reference to its adapter.
     */
    public class ProfileRowHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView avatar;
        public TextView nameText;
        public LinearLayout parentLayout;

        public ProfileRowHolder(View itemView) {
            super(itemView);

            avatar = (SimpleDraweeView) itemView.findViewById(R.id.profile_avatar_view);
            nameText = (TextView) itemView.findViewById(R.id.profile_name_textview);
            parentLayout = (LinearLayout) itemView.findViewById(R.id.profile_selection_parent);
        }
    }

    public interface ProfileSelectionListener {
        void onProfileSelected(Profile selectedProfile);
    }
}
