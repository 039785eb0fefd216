/*
 * Renders each recording row of a Leanback list as a card with an image, up to three text lines
 * and action buttons, and routes button clicks to playback, the details screen or the recording
 * action handler. displayMode sets the layout: 3 shows the series title line, 2 is the episode
 * view with per-episode buttons and expiry text, and any other value hides the title line without
 * the episode extras. onBindRowViewHolder does all the binding, and a recycled holder keeps
 * whatever visibility an earlier bind gave the buttons it does not set. Focus moves through the
 * details container's listener on tablets and through row selection elsewhere.
 */
package app.recording;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.connect.core.ui.AnimatedButton;
import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.Recording;

import app.content.util.ContentUtils;
import app.track.model.StringUtils;
import app.subscribe.TimeUtil;
import app.captions.ReceiverOwner;
import app.recordings.manage.BoolIntListener;
import app.recordings.manage.EpisodeRecordingInfo;
import app.recordings.manage.RecordingActionHandler;
import app.content.AppUtils;
import app.content.CaptionLinesListener;
import app.content.ImageLoader;
import app.content.PurchaseDialogs;
import app.content.TimeFormatter;
import app.content.dictionary.Dictionary;
import app.data.tokens.TemplateRenderer;
import app.animation.CardLayoutIds;
import app.animation.ColorIds;
import app.animation.ContentSource;
import app.animation.DimenIds;
import app.animation.LayoutIds;
import app.animation.StringIds;
import app.animation.UiFlowNavigator;
import app.animation.ViewIds;
import app.ui.details.ContentInfoFragment;
import app.tv.mainmenu.UiFragmentInterface;
import d.a.a.a.a.tvhome.playback.PlaybackFlow;
import app.tv.presenters.ContentPresenterRow;
import app.tv.presenters.ContentRow;
import app.util.TextBuilders;

import androidx.leanback.widget.RowPresenter;

public class RecordingListPresenter extends RowPresenter {

    public UiFragmentInterface router;
    public ContentSource dataSource;
    /**
     * May be null, in which case delete, stop, cancel and extend clicks do nothing.
     */
    public RecordingActionHandler actionHandler;
    /**
     * Passed to the handler for delete, stop and cancel; extend reports to NoOpCallback instead.
     */
    public BoolIntListener callback;

    // 3: series list, 2: episode list
    public int displayMode = 3;

    public RecordingListPresenter(UiFragmentInterface router, ContentSource dataSource, RecordingActionHandler actionHandler, BoolIntListener callback) {
        this.router = router;
        this.dataSource = dataSource;
        this.actionHandler = actionHandler;
        this.callback = callback;
    }

    @Override
    public RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        Context context = parent.getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View itemView = inflater.inflate(LayoutIds.tv_recording_list_item_presenter, parent, false);
        // The card gets a fixed width from the dimension resource, truncated to whole pixels, and
        // fills the parent's height.
        itemView.setLayoutParams(new ViewGroup.LayoutParams((int) itemView.getResources().getDimension(DimenIds.tv_profile_cell_width), ViewGroup.LayoutParams.MATCH_PARENT));
        int horizontalPadding = (int) itemView.getResources().getDimension(DimenIds.lb_browse_padding_start);
        // Only the left padding is replaced by the browse start padding; the other three sides
        // keep the layout's values.
        itemView.setPadding(horizontalPadding, itemView.getPaddingTop(), itemView.getPaddingRight(), itemView.getPaddingBottom());

        RecordingViewHolder holder = new RecordingViewHolder(itemView);

        return holder;
    }

    @Override
    public void onBindRowViewHolder(RowPresenter.ViewHolder baseHolder, Object item) {
        super.onBindRowViewHolder(baseHolder, item);
        // Holders come from createRowViewHolder, so this cast holds for rows of this presenter.
        final RecordingViewHolder holder = (RecordingViewHolder) baseHolder;
        Recording recording = null;
        ContentData contentData;
        // ContentRow items carry a recording. ContentPresenterRow items leave recording null for
        // the playability and discontinuity checks below. Any other item type fails the cast.
        if (item instanceof ContentRow) {
            contentData = ((ContentRow) item).content;
            recording = contentData.recording;
        } else {
            contentData = ((ContentPresenterRow) item).content;
        }

        String title;
        String titlePlaceholder;
        // program must be non-null, because both title branches and the time range read it.
        ProgramData program = contentData.program;

        // Movies use the program name with the year as the second line and hide extend. Every
        // other type uses the series name, with a second line rendered from the season_and_episode
        // and title tokens.
        if (ContentData.ContentType.MOVIE == contentData.contentType) {
            // Title is MOVIE/EVENT name, not individual episode
            title = program.name;
            titlePlaceholder = program.year;

            // Don't show extend button for movies
            holder.extendButton.setVisibility(View.GONE);
        } else {
            // Title is the series name
            title = program.series_name;
            titlePlaceholder = TemplateRenderer.render(contentData, "{season_and_episode} - {title}");

            // In episode mode this may be hidden again below, depending on whether the episode is
            // recordable.
            holder.extendButton.setVisibility(View.VISIBLE);
        }
        if (displayMode == 3) {
            // For series view, set series title
            holder.primaryText.setText(title);
            holder.primaryText.setVisibility(View.VISIBLE);
        } else {
            // For other views, hide primary title - it has been consolidated into placeholder
            holder.primaryText.setVisibility(View.GONE);

            // Set secondary textview to expanded size
            holder.secondaryText.setTextAppearance(holder.view.getContext(),
                    CardLayoutIds.RecordingSecondaryDataTitleStyle);

            if (displayMode == 2) {
                // For episode list view, adjust button visibility and focus order
                EpisodeRecordingInfo info = new EpisodeRecordingInfo(contentData, RecordingManager.instance);

                // Each button follows the episode state: play shows if the content can be played,
                // stop while recording is active, and extend if recordable. Delete always shows
                // here, and cancel never does.
                holder.playButton.setVisibility(ReceiverOwner.canPlay(info.getEpisodeContent()) ? View.VISIBLE : View.GONE);
                holder.stopButton.setVisibility(info.isRecordingActive() ? View.VISIBLE : View.GONE);
                holder.extendButton.setVisibility(info.isRecordable() ? View.VISIBLE : View.GONE);
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.cancelButton.setVisibility(View.GONE);

                // Set play/info button cycling
                holder.infoButton.setNextFocusLeftId(holder.playButton.getId());
            }
        }

        // Set placeholder title
        holder.placeholderInfo.setText(title);
        holder.placeholderInfo.setVisibility(View.VISIBLE);

        // Set title for all views
        holder.secondaryText.setText(titlePlaceholder);

        // Set the time range display
        String tertiaryText = TimeFormatter.formatTimeRange(program.start_time * 1000L, program.end_time * 1000L);

        // Expiry text is added only in episode mode, for a recording that isRecordingPlayable
        // accepts and whose expiry_time is not 0; otherwise the plain time range is shown.
        if (displayMode == 2 && RecordingUtils.instance.isRecordingPlayable(recording) && recording.expiry_time != 0L) {
            // Set the expiration time and text color
            String expirorationTimeText = TokenTranslationMaps.translateContent("recording_expiration_time", contentData);

            // The expiry text follows the formatted time range in one string, so both can share
            // one TextView.
            String text = TextBuilders.concatThree(tertiaryText, "", expirorationTimeText);
            SpannableString spannableString = new SpannableString(text);

            // Set text color
            int expText = text.indexOf(expirorationTimeText);
            // The span runs from the first index of the expiry text to that index plus its length,
            // e.g. index 20 and length 12 give characters 20 to 31.
            int start = expText;
            int end = start + expirorationTimeText.length();

            // Show expiration in a different color if there are less than 3 days left
            if (TimeUtil.daysFromToday(recording.expiry_time * 1000L) < 3) {
                int color = AppUtils.getColorCompat(holder.tertiaryText.getContext(), ColorIds.highlight);
                spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Italic applies whenever the expiry text is shown, highlighted or not.
            spannableString.setSpan(new StyleSpan(Typeface.ITALIC), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Set tertiary text
            holder.tertiaryText.setText(spannableString, TextView.BufferType.SPANNABLE);
        } else {
            holder.tertiaryText.setText(tertiaryText);
        }

        // Set the content description for a11y
        // If displayMode == SERIES, incorporate the series name, title, and time into the Info button's contentDescription
        if (displayMode == 3) {
            // Concat the card goal and the series name
            String cardTitle = StringUtils.join(title, Dictionary.getInstance().getString(StringIds.accessibility_recording));

            // Set the contentDescription on episode card's info btn (a11y needs a defined goal, plus all the data on screen)
            holder.infoButton.setContentDescription(StringUtils.join(holder.infoButton.getText(), title, titlePlaceholder, holder.tertiaryText.getText()));
            // From here titlePlaceholder holds the spoken card title, the title plus the
            // accessibility suffix, and the button descriptions below use it instead of the
            // secondary line.
            titlePlaceholder = cardTitle;
        } else {
            // Outside series mode, the info button is described by its label and the secondary
            // line alone.
            holder.infoButton.setContentDescription(StringUtils.join(holder.infoButton.getText(), titlePlaceholder));
        }

        // Set the discontinuity message visibility
        boolean hasDiscontinuity = RecordingUtils.instance.isDiscontinuity(recording);
        // INVISIBLE rather than GONE keeps the message's space in the layout, so the card does not
        // shift between rows.
        holder.discontinuityMessage.setVisibility(hasDiscontinuity ? View.VISIBLE : View.INVISIBLE);

        // Add discontinuity message to cardTitle if there is discontinuity
        if (hasDiscontinuity) {
            // The discontinuity text reaches only the button descriptions below; the info button's
            // description was already set without it.
            titlePlaceholder = StringUtils.join(titlePlaceholder, holder.discontinuityMessage.getText().toString());
        }

        // Set the content description of the buttons
        holder.playButton.setContentDescription(StringUtils.join(holder.playButton.getText(), titlePlaceholder));
        holder.deleteButton.setContentDescription(StringUtils.join(holder.deleteButton.getText(), titlePlaceholder));
        holder.stopButton.setContentDescription(StringUtils.join(holder.stopButton.getText(), titlePlaceholder));
        holder.cancelButton.setContentDescription(StringUtils.join(holder.cancelButton.getText(), titlePlaceholder));
        holder.extendButton.setContentDescription(StringUtils.join(holder.extendButton.getText(), titlePlaceholder));

        // Load holder image
        ImageLoader imageLoader = new ImageLoader(holder.image);
        imageLoader.setContent(contentData);
        imageLoader.setSizePixels(DimenIds.tv_catchup_tile_width, DimenIds.tv_catchup_tile_height);
        imageLoader.controllerListener = new CaptionLinesListener(holder.placeholderInfo, false);
        imageLoader.load();

        final ContentData data = contentData;
        // One listener serves all six buttons and tells them apart by view identity.
        View.OnClickListener listener = v -> {
            // Buttons that modify recordings show the disaster recovery dialog instead
            if (AppUtils.isAccountReady()) {
                boolean modifiedRecording = v == holder.deleteButton || v == holder.stopButton
                        || v == holder.extendButton || v == holder.cancelButton;
                if (modifiedRecording) {
                    PurchaseDialogs.showDisasterRecoveryDialog();
                    return;
                }
            }
            if (v == holder.playButton) {
                PlaybackFlow.checkPlaybackAndLogin(data, router, dataSource, false);
            } else if (v == holder.infoButton) {
                ContentInfoFragment fragment = new ContentInfoFragment();
                fragment.contentData = data;
                ((UiFlowNavigator) router).pushUIFragment(fragment, true);
            } else if (v == holder.deleteButton) {
                if (actionHandler != null) {
                    // The delete button is wired to recordIndividual with the presenter's shared
                    // callback.
                    actionHandler.recordIndividual(data, callback);
                }
            } else if (v == holder.stopButton) {
                if (actionHandler != null) {
                    actionHandler.stopSeriesOrRecording(data, callback);
                }
            } else if (v == holder.cancelButton) {
                if (actionHandler != null) {
                    actionHandler.cancelSeriesOrRecording(data, callback);
                }
            } else if (v == holder.extendButton) {
                if (actionHandler != null) {
                    // Extend reports to NoOpCallback, so the presenter's callback hears nothing
                    // from it.
                    actionHandler.updateRecordingPostRoll(data, NoOpCallback.INSTANCE);
                }
            }
        };
        holder.playButton.setOnClickListener(listener);
        holder.infoButton.setOnClickListener(listener);
        holder.deleteButton.setOnClickListener(listener);
        holder.stopButton.setOnClickListener(listener);
        holder.cancelButton.setOnClickListener(listener);
        holder.extendButton.setOnClickListener(listener);

        // Tablet path: when focus enters the details container, input and accessibility focus move
        // to play in episode mode if it is visible, and to info otherwise. Non-tablets return at
        // once and rely on onRowViewSelected.
        holder.detailsContainer.setOnFocusChangeListener((v, hasFocus) -> {
            if(!AppManager.isTablet())
            {
                return;
            }
            if (hasFocus) {
                // Set accessibility focus to first button in view holder upon gaining focus
                if (displayMode == 2) {
                    if (holder.playButton.getVisibility() == View.VISIBLE) {
                        ContentUtils.requestAccessibilityFocus(holder.playButton);
                        holder.playButton.requestFocus();
                    } else {
                        ContentUtils.requestAccessibilityFocus(holder.infoButton);
                        holder.infoButton.requestFocus();
                    }
                } else {
                    ContentUtils.requestAccessibilityFocus(holder.infoButton);
                    holder.infoButton.requestFocus();
                }
            }
        });
    }

    /**
     * Looks up every card view once at creation, so binding only sets properties. The image view
     * must be a SimpleDraweeView, or the cast in the constructor throws.
     */
    public static class RecordingViewHolder extends RowPresenter.ViewHolder {

        public final ImageView image;
        public final TextView primaryText;      // Series Title
        public final TextView secondaryText;    // Episode Title
        public final TextView tertiaryText;     // Start and End Time
        public final TextView placeholderInfo;  // Title Placeholder

        public final AnimatedButton cancelButton;
        public final AnimatedButton extendButton;
        public final AnimatedButton infoButton;
        public final AnimatedButton playButton;
        public final AnimatedButton deleteButton;
        public final AnimatedButton stopButton;
        public final LinearLayout detailsContainer;
        public final TextView discontinuityMessage;

        public RecordingViewHolder(View itemView) {
            super(itemView);

            image = (SimpleDraweeView) itemView.findViewById(ViewIds.recording_item_image);
            primaryText = itemView.findViewById(ViewIds.recording_item_primary_textview);
            secondaryText = itemView.findViewById(ViewIds.recording_item_secondary_textview);
            tertiaryText = itemView.findViewById(ViewIds.recording_item_tertiary_textview);
            placeholderInfo = itemView.findViewById(ViewIds.image_placeholder_info);

            cancelButton = itemView.findViewById(ViewIds.recording_item_cancel_btn);
            extendButton = itemView.findViewById(ViewIds.recording_item_extend_btn);
            infoButton = itemView.findViewById(ViewIds.recording_item_info_btn);
            playButton = itemView.findViewById(ViewIds.recording_item_play_btn);
            deleteButton = itemView.findViewById(ViewIds.recording_item_delete_btn);
            stopButton = itemView.findViewById(ViewIds.recording_item_stop_btn);
            detailsContainer = itemView.findViewById(ViewIds.details_container);
            discontinuityMessage = itemView.findViewById(ViewIds.recording_discontinuity_msg);
        }
    }

    @Override
    public void onRowViewSelected(RowPresenter.ViewHolder vh, boolean selected) {
        super.onRowViewSelected(vh, selected);

        // Tablets move focus through the container's focus listener instead, so selection leaves
        // focus alone there.
        if(AppManager.isTablet())
        {
            return;
        }

        // Deselection does nothing. Selection focuses play in episode mode when it is visible, and
        // info otherwise.
        if (selected) {
            // Set the focused proper button in view upon gaining focus
            if (displayMode == 2) {
                if (((RecordingViewHolder) vh).playButton.getVisibility() == View.VISIBLE) {
                    ((RecordingViewHolder) vh).playButton.requestFocus();
                } else {
                    ((RecordingViewHolder) vh).infoButton.requestFocus();
                }
            } else {
                ((RecordingViewHolder) vh).infoButton.requestFocus();
            }
        }
    }
}
