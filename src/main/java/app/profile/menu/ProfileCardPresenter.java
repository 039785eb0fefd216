/*
 * Binds Profile objects to card views in the profile menu row. The constructor records the row
 * size and layout flags and reads the active profile id once, last active first and then the
 * current one. onCreateViewHolder widens the row's parent to fit count plus one cards when the
 * screen has room, and inflates either the menu or the selection layout. onBindViewHolder draws
 * the avatar, bordered in a highlight color only for the active profile when highlighting is on,
 * and sets the name and accessibility text. Because the id is read once, a presenter built before
 * a switch keeps the old active id.
 */
package app.profile.menu;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.core.util.ImmutableMap;
import com.symerex.client.rest.data.Profile;

import app.animation.ColorIds;
import app.animation.DimenIds;
import app.animation.LayoutIds;
import app.animation.StringIds;
import app.animation.ViewIds;

import app.track.model.StringUtils;

import app.profile.avatar.ProfileImageModel;
import app.content.AppUtils;
import app.content.dictionary.Dictionary;

import androidx.leanback.widget.Presenter;

/**
 * Presenter for a single profile card
 */
public class ProfileCardPresenter extends Presenter {
    /**
     * Chooses both the card width dimension and the layout that is inflated.
     */
    public boolean useMenuLayout = false;
    /**
     * Number of profiles in the row; the parent's width is sized for one card more than this.
     */
    public final int count;
    public boolean centered;
    public boolean highlightActive;
    /**
     * Stays empty when neither id is set; then no card gets the highlight color.
     */
    public String activeProfileId;

    public static class ProfileCardViewHolder extends Presenter.ViewHolder {
        public final TextView nameView;
        public final SimpleDraweeView avatarView;

        public ProfileCardViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(ViewIds.profile_name);
            avatarView = (SimpleDraweeView) view.findViewById(ViewIds.avatar);
        }
    }

    /**
     * @param count        the number of cards in the row
     * @param centered     when false, a start margin is applied to center the row
     * @param drawHighlightForActiveProfile whether a highlight should be drawn around the active profile
     * @param useMenuLayout whether the menu card layout is used instead of the selection layout
     */
    public ProfileCardPresenter(int count, boolean centered, boolean drawHighlightForActiveProfile, boolean useMenuLayout) {
        super();
        this.count = count;
        this.centered = centered;
        this.highlightActive = drawHighlightForActiveProfile;
        this.useMenuLayout = useMenuLayout;

        ProfileManager profileManager = ProfileManager.getInstance();
        activeProfileId = profileManager.getLastActiveProfileId();
        if(StringUtils.isEmpty(activeProfileId)){
            activeProfileId = profileManager.getActiveProfileId();
        }
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        Resources resources = parent.getResources();
        // Example: card width 200 and padding 20 give 220 per card; with count 3 the row needs 220
        // × 4 = 880.
        int itemWidth = useMenuLayout ? (int) resources.getDimension(DimenIds.tv_profile_default_menu_item_width) : (int) resources.getDimension(DimenIds.tv_profile_selection_image_width);

        itemWidth += (int) resources.getDimension(DimenIds.tv_profile_default_menu_item_horizontal_padding);

        // Width of the row: one card more than the number of profiles
        itemWidth *= count + 1;
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int rightBoundary = (int) resources.getDimension(DimenIds.tv_manage_profiles_right_margin);
        int leftBoundary = (int) resources.getDimension(DimenIds.tv_manage_profiles_left_margin);

        // Continuing: a 1920 screen with margins of 100 and 100 leaves 1720, more than 880, so the
        // parent is resized and, when not centered, starts at (1920 − 880) / 2 = 520. A row that
        // does not fit leaves the parent's layout unchanged.
        int availableWidth = metrics.widthPixels - rightBoundary - leftBoundary;
        if (availableWidth > itemWidth) {
            //override the width
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

            if (!centered) {
                lp.setMarginStart((metrics.widthPixels - itemWidth) / 2);
            }

            parent.setLayoutParams(lp);
            parent.requestLayout();
        }

        int layout = useMenuLayout ? LayoutIds.tv_default_profile_fragment : LayoutIds.tv_default_profile_selection_fragment;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);

        // Focusable cards let D-pad focus land on each one and give a clicked card to the row's
        // click listener.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        return new ProfileCardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        Profile profile = (Profile) item;

        ProfileCardViewHolder holder = (ProfileCardViewHolder) viewHolder;

        if (highlightActive) {
            SimpleDraweeView view = holder.avatarView;
            // Every card gets a square border of the same width; only its color differs,
            // transparent for any profile other than the active one.
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(0f);

            int borderColor;
            if (StringUtils.isNotEmpty(activeProfileId) && activeProfileId.equalsIgnoreCase(profile.profile_id)) {
                borderColor = AppUtils.getColorCompat(view.getContext(), ColorIds.tv_profile_highlight);
            } else {
                borderColor = AppUtils.getColorCompat(view.getContext(), ColorIds.transparent);
            }

            Resources resources = view.getContext().getResources();
            float borderSize = resources.getDimension(DimenIds.tv_profile_default_border_size);
            roundingParams.setBorder(borderColor, borderSize);
            ProfileImageModel.applyAvatar(profile, view, false, roundingParams);
        } else {
             ProfileImageModel.displayAvatar(profile, holder.avatarView);
        }
        // Runs for both branches, so every card shows the nickname and speaks it through the
        // translated accessibility text.
        holder.nameView.setText(profile.user_nick_name);
        Dictionary d = Dictionary.getInstance();
        String contentDescription = d.translate(StringIds.accessibility_profile, ImmutableMap.of("{PROFILE_NAME}", profile.user_nick_name));
        holder.view.setContentDescription(contentDescription);
    }

    /**
     * Nothing is released; the next bind overwrites the avatar, name and description.
     */
    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        //nothing to do here
    }

}
