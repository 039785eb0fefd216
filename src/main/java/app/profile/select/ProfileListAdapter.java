/*
 * Backs an AdapterView profile picker in which each row shows a profile's circular avatar and
 * nickname. The profile whose id matches ProfileManager's active profile id also gets a tick and a
 * distinct spoken label. Rows reuse recycled views through a ProfileViewHolder stored in the
 * view's tag, and strings come from the client dictionary fetched once in the constructor.
 */
package app.profile.select;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.core.util.ImmutableMap;
import com.symerex.client.rest.data.Profile;
import com.quadro.tv.platform.R;

import app.content.dictionary.Dictionary;
import app.di.AppComponent;
import app.profile.avatar.ProfileImageModel;

import java.util.List;

public class ProfileListAdapter extends BaseAdapter {
    public List<Profile> profiles;
    public final Dictionary strings;
    public LayoutInflater inflater;

    public ProfileListAdapter(List<Profile> profiles, Context context) {
        strings = ((AppComponent.RestClientComponent) AppManager.component)
                .getClientDictionary();
        this.profiles = profiles;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The list is held by the reference passed in, so after changing it the caller must call
        // notifyDataSetChanged.
        return profiles.size();
    }

    @Override
    public Object getItem(int position) {
        return profiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change when the list is reordered and cannot serve as
        // stable ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ProfileViewHolder profileViewHolder;
        // A row is inflated only when no recycled view is offered; otherwise the holder saved in
        // the tag spares the findViewById calls.
        if(convertView == null) {
            profileViewHolder= new ProfileViewHolder();
            // With a null parent, the layout_ attributes on the root of the cell layout are not
            // applied.
            view = inflater.inflate(R.layout.profile_list_cell, null);
            profileViewHolder.avatar = (SimpleDraweeView) view.findViewById(R.id.profile_list_avatar);
            profileViewHolder.nameText = (TextView) view.findViewById(R.id.profile_name_cell);
            profileViewHolder.activeTick = (ImageView) view.findViewById(R.id.active_profile_tick);
            view.setTag(profileViewHolder);
        } else {
            profileViewHolder = (ProfileViewHolder) view.getTag();
        }

        Profile profile = profiles.get(position);
        ProfileImageModel.showCircularAvatar(profile ,profileViewHolder.avatar);
        profileViewHolder.nameText.setText(profile.user_nick_name);

        // Mark the active profile
        if(profile.profile_id.equals(ProfileManager.getInstance().getActiveProfileId())) {
            profileViewHolder.activeTick.setVisibility(View.VISIBLE);
            // The {PROFILE_NAME} token in the dictionary string is replaced with the nickname, and
            // the active profile gets its own selected-profile wording.
            profileViewHolder.nameText.setContentDescription(strings.getFormattedString(R.string.accessibility_selected_profile, ImmutableMap.of("{PROFILE_NAME}", profile.user_nick_name)));
        }
        else {
            profileViewHolder.activeTick.setVisibility(View.INVISIBLE);
            profileViewHolder.nameText.setContentDescription(strings.getFormattedString(R.string.accessibility_profile, ImmutableMap.of("{PROFILE_NAME}", profile.user_nick_name)));
        }
        return view;
    }

    public static class ProfileViewHolder {
        public SimpleDraweeView avatar;
        public TextView nameText;
        public ImageView activeTick;
    }
}
