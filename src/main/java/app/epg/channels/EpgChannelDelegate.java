/*
 * Presents ChannelEntry items in the EPG channel list. createViewHolder inflates a row, and
 * bindViewHolder fills the logo, artwork, program name and time range and wires the click.
 * bindViewHolder stores the resolved recording entry on the holder, and detachViewHolder reads it
 * to choose the badge, so the badge reflects the last bound item. A click logs the selection to
 * analytics, then either starts playback for a live program or opens the details page.
 */
package app.epg.channels;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.browse.DetailPageSelectionEvent;
import com.symerex.client.connect.core.log.event.payload.ContentInfo;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps;
import com.symerex.client.rest.data.ImageData;
import com.symerex.client.rest.data.ProgramData;
import com.quadro.tv.platform.R;

import app.util.TextBuilders;
import app.content.util.ContentUtils;
import app.base.IntegerResources;
import app.analytics.RemoteLogHub;
import app.content.AppUtils;
import app.content.ImageLoader;
import app.deeplink2.ActivityLauncher;
import app.deeplink2.DeepLinkUrls;
import d.a.a.a.b.epg.ChannelItem;
import app.image.ChannelLogoLoader;
import app.content.model.ChainedProcessor;
import app.content.model.ItemMetadata;
import app.recordings.manage.RecordingStatusResolver;
import app.module.child.ModulePresenter;
import app.module.child.PresenterDefaults;
import d.a.a.a.c.playback.PlaybackFlowController;
import app.subscribe.TimeUtil;

public class EpgChannelDelegate implements ModulePresenter<ChannelEntry, RecyclerView.ViewHolder> {
    /**
     * Binds one entry. The activity and chainedProcessor are captured by the click listener, so
     * the listener always uses the values from the latest bind.
     */
    @Override
    public void bindViewHolder(ChannelEntry channelEntry, RecyclerView.ViewHolder viewHolder, final Activity activity, final ChainedProcessor chainedProcessor) {
        ChannelEntry channelEntry2 = channelEntry;
        EpgChannelViewHolder epgChannelViewHolder = (EpgChannelViewHolder) viewHolder;
        final ChannelItem channelItem = channelEntry2.channel;
        ChannelLogoLoader.Companion companion = ChannelLogoLoader.Companion;
        companion.loadChannelLogo(channelItem, epgChannelViewHolder.logoView, IntegerResources.epg_channel_logo_height, IntegerResources.epg_channel_logo_width);
        final ContentData contentData = channelEntry2.content;
        // Placeholder content has no artwork of its own, so the channel logo fills the artwork
        // view too.
        if (contentData.isPlaceholder()) {
            companion.loadChannelLogo(channelItem, epgChannelViewHolder.artworkView, IntegerResources.epg_channel_logo_height, IntegerResources.epg_channel_logo_width);
        } else {
            // Otherwise the thumbnail image is loaded at the landscape wallpaper size.
            ImageData imageFor = ContentUtils.getImageFor("thumbnail", channelEntry2.content);
            ImageLoader imageLoader = new ImageLoader(epgChannelViewHolder.artworkView);
            imageLoader.setImageData(imageFor);
            imageLoader.setSizeRes(R.integer.landscape_wallpaper_width, R.integer.landscape_wallpaper_height);
            imageLoader.load();
        }
        // The earliest recording entry for this content is kept on the holder for the badge logic
        // in detachViewHolder; it may be null.
        epgChannelViewHolder.recordingInfo = new RecordingStatusResolver(contentData, RecordingManager.instance).resolveEarliestEntry();
        ProgramData program = contentData.program;
        String translateProgram;
        if (program != null) {
            boolean z = contentData.contentType == ContentData.ContentType.MOVIE;
            // Sports events are recognised by their subcategory text, compared ignoring case.
            boolean equalsIgnoreCase = "Sports event".equalsIgnoreCase(program.subcategory);
            // Series programs show the series name, movies and sports events their own title
            translateProgram = TextBuilders.newBuilderOf(!z && !equalsIgnoreCase
                    ? TokenTranslationMaps.translateProgram("series_name", program)
                    : TokenTranslationMaps.translateProgram("title", program))
                    .append(AppUtils.getLanguageSuffix(channelEntry2.content)).toString();
            // Start and end times are in seconds and are multiplied by 1000 to give milliseconds;
            // for example, 1800 s becomes 1800000 ms.
            epgChannelViewHolder.durationView.setText(TimeUtil.formatRange(program.start_time * 1000L, program.end_time * 1000L, 29));
        } else {
            // Without program data, the plain content title is shown and the time range view is
            // not set here.
            translateProgram = contentData.title;
        }
        epgChannelViewHolder.nameView.setText(translateProgram);
        epgChannelViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ChainedProcessor chainedProcessor2 = chainedProcessor;
                ContentData contentData2 = contentData;
                Activity activity2 = activity;
                // The metadata starts empty and passes through the processor and, if set, its next
                // one. Only the next processor's return value is kept, and with a null processor
                // the metadata stays empty.
                ItemMetadata itemMetadata = new ItemMetadata();
                if (chainedProcessor2 != null) {
                    chainedProcessor2.process(itemMetadata);
                    ChainedProcessor chainedProcessor3 = chainedProcessor2.next;
                    if (chainedProcessor3 != null) {
                        itemMetadata = chainedProcessor3.process(itemMetadata);
                    }
                }
                // Analytics state is updated before the event is emitted, so the event carries
                // this content and the EPG referrer.
                RemoteLogHub.getInstance().navigationInfo.update(contentData2, itemMetadata);
                RemoteLogHub.getInstance().contentInfo.update(contentData2, "");
                RemoteLogHub.getInstance().contentInfo.ReferrerCategory = ContentInfo.ReferrerCategoryType.LIVE_EPG.mValue;
                RemoteLogHub.getInstance().contentInfo.ReferrerModuleID = "No Module (EPG)";
                RemoteLogHub remoteLogHub = RemoteLogHub.getInstance();
                DetailPageSelectionEvent detailPageSelectionEvent = new DetailPageSelectionEvent();
                remoteLogHub.eventSubject.onNext(detailPageSelectionEvent);
                // Live programs start playing directly; any other content opens its details page
                // through a deep link.
                if (contentData2.isLiveProgram()) {
                    PlaybackFlowController.startPlayback(activity2, contentData2, true);
                } else {
                    ActivityLauncher.startUri(activity2, DeepLinkUrls.detailsUrl(contentData2));
                }
            }
        });
        // The content id becomes the row's content description.
        epgChannelViewHolder.itemView.setContentDescription(contentData.contentId);
    }

    @Override
    public void detachViewHolder(RecyclerView.ViewHolder viewHolder) {
        // The badge state comes from the recordingInfo saved at bind time.
        EpgChannelViewHolder epgChannelViewHolder = (EpgChannelViewHolder) viewHolder;
        RecordingStatusResolver.RecordingEntry recordingEntry = epgChannelViewHolder.recordingInfo;
        if (recordingEntry != null) {
            // Visibility 0 is View.VISIBLE, and any running blink is cleared before the new state
            // is set.
            epgChannelViewHolder.badgeView.setVisibility(0);
            epgChannelViewHolder.badgeView.clearAnimation();
            String str = recordingEntry.getStatus();
            // c starts at 65535, meaning no known status. The hash tests, each confirmed by
            // equals, set 0 for ongoing, 1 for scheduled and 2 for completed.
            char c = 65535;
            int hashCode = str.hashCode();
            if (hashCode != -1402931637) {
                if (hashCode != -1318566021) {
                    if (hashCode == -160710483 && str.equals("scheduled")) {
                        c = 1;
                    }
                } else if (str.equals("ongoing")) {
                    c = 0;
                }
            } else if (str.equals("completed")) {
                c = 2;
            }
            // Ongoing recordings get a blinking badge, scheduled and completed ones a static badge
            if (c == 0) {
                epgChannelViewHolder.badgeView.setBackgroundResource(R.drawable.icon_recorded);
                epgChannelViewHolder.badgeView.startAnimation(AppUtils.createBlinkAnimation());
            } else if (c == 1 || c == 2) {
                epgChannelViewHolder.badgeView.setBackgroundResource(R.drawable.icon_recorded);
            } else {
                // Unknown statuses hide the badge (8 is View.GONE).
                epgChannelViewHolder.badgeView.setVisibility(8);
            }
        } else {
            // A holder with no recording entry hides the badge as well.
            epgChannelViewHolder.badgeView.setVisibility(8);
        }
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup) {
        // Inflates channel_item without attaching it to the parent, since RecyclerView adds the
        // row itself.
        return new EpgChannelViewHolder(TextBuilders.inflateLayout(viewGroup, R.layout.channel_item, viewGroup, false));
    }

    @Override
    public boolean hasSavedState() {
        return PresenterDefaults.defaultHasSavedState(this);
    }

    @Override
    public void attachViewHolder(RecyclerView.ViewHolder viewHolder) {
        EpgChannelViewHolder epgChannelViewHolder = (EpgChannelViewHolder) viewHolder;
        // Stops any blink left running from an earlier use of this holder.
        if (epgChannelViewHolder != null) {
            epgChannelViewHolder.badgeView.clearAnimation();
        }
    }

    @Override
    public int getSpanCount() {
        return PresenterDefaults.defaultSpanCount(this);
    }

    /**
     * Holds the row's views, looked up once, and the recording entry of the last bound item.
     */
    public static class EpgChannelViewHolder extends RecyclerView.ViewHolder {
        public ImageView artworkView;
        public ImageView badgeView;
        public TextView durationView;
        public ImageView logoView;
        public TextView nameView;
        public RecordingStatusResolver.RecordingEntry recordingInfo;

        public EpgChannelViewHolder(View view) {
            super(view);
            this.artworkView = (ImageView) view.findViewById(R.id.program_artwork);
            this.logoView = (ImageView) view.findViewById(R.id.channel_logo);
            this.nameView = (TextView) view.findViewById(R.id.program_name);
            this.durationView = (TextView) view.findViewById(R.id.program_duration);
            this.badgeView = (ImageView) view.findViewById(R.id.badge_view);
        }
    }
}
