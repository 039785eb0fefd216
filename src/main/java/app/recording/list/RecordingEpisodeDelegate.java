/*
 * Renders one recorded episode per RecyclerView row in a module list. createViewHolder inflates
 * the row into an EpisodeViewHolder, and bindViewHolder fills it from a MovieLoader's content. The
 * compact flag, fixed at construction, hides the play button, skips its click handler and leaves
 * out the expiration text. Clicks are reported to the callback field with an action code and the
 * episode's ContentData, and are ignored while callback is null. After the text is set, the title,
 * date and any visible discontinuity message are joined into one spoken label.
 */
package app.recording.list;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.presenters.BadgeView;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.Recording;
import com.quadro.tv.platform.R;

import app.content.AppUtils;
import app.content.ImageLoader;
import app.content.TimeFormatter;
import app.content.model.ChainedProcessor;
import app.content2.MovieLoader;
import app.module.child.ItemBinder;
import app.module.child.ModulePresenter;
import app.module.child.PresenterDefaults;
import app.subscribe.TimeUtil;
import app.track.model.StringUtils;
import app.ui.badge.BadgeBinder;
import app.util.TextBuilders;

public class RecordingEpisodeDelegate implements ModulePresenter<Object, RecyclerView.ViewHolder> {

    /**
     * Assigned from outside after construction. Click handlers read it at click time, so it may be
     * set after rows are bound.
     */
    public ItemBinder callback;
    public boolean compact;

    public RecordingEpisodeDelegate(boolean compact) {
        this.compact = compact;
    }

    public static class EpisodeViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout itemLayout;
        public SimpleDraweeView thumb;
        public View metadataView;
        public View playButton;
        public TextView titleText;
        public TextView dateTimeText;
        public View divider;
        public BadgeView badgeView;
        public TextView discontinuityText;
        public ImageButton moreActionsButton;

        public EpisodeViewHolder(View itemView) {
            super(itemView);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.recording_episode_list_item);
            thumb = (SimpleDraweeView) itemView.findViewById(R.id.recording_episode_thumb);
            metadataView = itemView.findViewById(R.id.recording_episode_metadata);
            playButton = itemView.findViewById(R.id.play_btn);
            titleText = (TextView) itemView.findViewById(R.id.recording_episode_primary_title);
            dateTimeText = (TextView) itemView.findViewById(R.id.recording_episode_date_time);
            divider = itemView.findViewById(R.id.episode_list_divider);
            badgeView = (BadgeView) itemView.findViewById(R.id.badge_view);
            discontinuityText = (TextView) itemView.findViewById(R.id.recording_discontinuity_msg);
            moreActionsButton = (ImageButton) itemView.findViewById(R.id.recordings_more_actions_button);
        }
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return new EpisodeViewHolder(TextBuilders.inflateLayout(parent,
                R.layout.recording_episode_list_item, parent, false));
    }

    /**
     * Nothing happens on attach or detach; all row state is set in bindViewHolder.
     */
    @Override
    public void attachViewHolder(RecyclerView.ViewHolder viewHolder) {

    }

    @Override
    public void detachViewHolder(RecyclerView.ViewHolder viewHolder) {

    }

    @Override
    public void bindViewHolder(Object data, RecyclerView.ViewHolder viewHolder, Activity activity, ChainedProcessor processor) {
        // data must be a MovieLoader and viewHolder one made by createViewHolder, or these casts
        // throw ClassCastException.
        MovieLoader episode = (MovieLoader) data;
        EpisodeViewHolder vh = (EpisodeViewHolder) viewHolder;
        SimpleDraweeView thumb = vh.thumb;
        // The thumbnail is loaded only when the content has a non-empty description.
        if(StringUtils.isNotEmpty((CharSequence) episode.content.description)) {
            ImageLoader loader = new ImageLoader(thumb);
            loader.setContent(episode.content);
            loader.load();
        }

        // This only hides the button. compact never changes for this delegate, so no recycled row
        // of it needs the button made visible again.
        if (compact) {
            vh.playButton.setVisibility(View.GONE);
        }

        // The program id becomes the row's content description only while the accessibility helper
        // reports that it is disabled.
        if(!AppManager.coreManager.getAccessibilityHelper().isEnabled()) {
            vh.itemLayout.setContentDescription(episode.content.program.id);
        }

        // When a season and episode token exists, the title reads that token, a space, then the
        // title; otherwise it is just the title.
        String seasonAndEpisode = TokenTranslationMaps.translateContent("season_and_episode", episode.content);

        if (StringUtils.isNotEmpty((CharSequence) seasonAndEpisode)) {
            vh.titleText.setText(TextBuilders.newBuilderPair(seasonAndEpisode, " ")
                    .append(episode.content.title).toString());
        } else {
            vh.titleText.setText(episode.content.title);
        }

        Recording recording = episode.content.recording;

        ProgramData program = episode.content.program;
        // Program times are in seconds and become milliseconds before the range is formatted, so
        // 90 becomes 90000.
        long start = program.start_time * 1000L;
        long end = program.end_time * 1000L;
        String timeSchedule = TimeFormatter.formatTimeRange(start, end);
        // Expiration text is added only for non-compact rows whose recording is playable and has a
        // non-zero expiry_time. Every other row shows only the time range.
        if (!compact && RecordingUtils.instance.isRecordingPlayable(recording)
                && recording.expiry_time != 0) {

            String recordingExpiration = TokenTranslationMaps.translateContent("recording_expiration_time", episode.content);
            String dateTimeMessage = TextBuilders.concatThree(timeSchedule, "", recordingExpiration);

            SpannableString styledText = new SpannableString(dateTimeMessage);

            // preStart is the first index of the expiration text within the joined message, and
            // preEnd is the index just after it, so both spans cover that text.
            int preStart = dateTimeMessage.indexOf(recordingExpiration);
            int preEnd = preStart + recordingExpiration.length();

            // Expiry is converted from seconds to milliseconds. Fewer than 3 days, such as 2 or 0,
            // adds the highlight colour, while 3 or more gets italics only.
            long days = TimeUtil.daysFromToday(1000L * recording.expiry_time);
            if (days < 3) {
                int highlight = AppUtils.getColorCompat(vh.dateTimeText.getContext(), R.color.highlight);
                styledText.setSpan(new ForegroundColorSpan(highlight),
                        preStart, preEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            styledText.setSpan(new StyleSpan(Typeface.ITALIC), preStart, preEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // BufferType.SPANNABLE keeps the colour and italic spans in the stored text.
            vh.dateTimeText.setText(styledText, TextView.BufferType.SPANNABLE);
        } else {
            vh.dateTimeText.setText(timeSchedule);
        }

        final ContentData clickData = episode.content;

        // Compact rows get no play handler, which matches their hidden button.
        if (!compact) {
            vh.playButton.setOnClickListener(v -> {
                if (callback != null) {
                    callback.onAction(5, clickData);
                }
            });
        }

        // The metadata area and the more-actions button share this listener, so both report the
        // same action code.
        View.OnClickListener listener = view -> {
            if (callback != null) {
                callback.onAction(2, clickData);
            }
        };

        vh.metadataView.setOnClickListener(listener);
        vh.moreActionsButton.setOnClickListener(listener);

        // The divider is set on every bind, visible only on mobile, so recycled rows always match
        // the device type.
        if (AppManager.isMobile()) {
            vh.divider.setVisibility(View.VISIBLE);
        } else {
            vh.divider.setVisibility(View.GONE);
        }

        // This is the same recording read earlier, fetched again for the discontinuity check.
        Recording content = episode.content.recording;

        boolean isDiscontinuous = RecordingUtils.instance.isDiscontinuity(content);
        vh.discontinuityText.setVisibility(isDiscontinuous ? View.VISIBLE : View.GONE);

        BadgeBinder.applyBadgeLabel(episode.content, vh.badgeView);

        // The labels are read back from the views after they were set, and the discontinuity
        // message is included only while it is visible.
        CharSequence[] labels = {vh.titleText.getText().toString(), vh.dateTimeText.getText().toString(), vh.discontinuityText.getVisibility() == View.GONE ? "" : vh.discontinuityText.getText().toString()};

        String accessibilityText = StringUtils.join(labels);

        // When the play button is hidden, as in compact rows, the label goes on the thumbnail,
        // which is marked important for accessibility; otherwise it goes on the play button.
        if (vh.playButton.getVisibility() == View.GONE) {
            vh.thumb.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            vh.thumb.setContentDescription(accessibilityText);
        } else {
            vh.playButton.setContentDescription(accessibilityText);
        }
    }

    @Override
    public boolean hasSavedState() {
        // Both this and the span count defer to PresenterDefaults, passing this presenter.
        return PresenterDefaults.defaultHasSavedState(this);
    }

    @Override
    public int getSpanCount() {
        return PresenterDefaults.defaultSpanCount(this);
    }
}
