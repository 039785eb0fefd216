/*
 * an abstract RecyclerView adapter for the vertical list of channel rows in a program guide, where
 * each row holds its own horizontal RowRecyclerView of programs. A bind maps its position onto the
 * channel list modulo its size. It reuses or creates one ProgramRowAdapter per block key and swaps
 * that adapter into the row before scrolling it to the current time. Every row created here uses
 * one shared view pool and a layout manager built as an inner class of EpgFocusAdapter, so rows
 * can only be created when the concrete adapter is that subclass. In circular mode with more than
 * eight channels, the item count is Integer.MAX_VALUE so the list appears to wrap.
 */
package d.a.a.a.b.epg;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.symerex.client.connect.core.epg.RowRecyclerView;
import com.symerex.client.connect.core.featureflags.FeatureFlags;
import com.symerex.client.rest.data.ChannelData;
import com.symerex.client.rest.data.ImageData;

import app.track.model.CollectionUtils;
import app.subscribe.TimeUtil;
import app.base.AppStrings;
import app.base.IntegerResources;
import app.base.LayoutIds;
import app.base.ResIds;
import app.settings.AppConfigOverrides;
import app.content.ImageLoader;
import app.ui.inline.InlineView;
import app.content.util.ContentUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class EpgChannelAdapter extends RecyclerView.Adapter {
    /**
     * when true, onBindViewHolder builds and shows the debug flags text for each channel row.
     */
    public static final boolean debugEnabled = Boolean.TRUE.equals(((AppConfigOverrides.LoggingOverrides) null).getDisplayContentPropertyFlags());
    /**
     * the source of rows. Positions past its size wrap back through the modulo in
     * onBindViewHolder.
     */
    public List<ChannelBlock> channels = new ArrayList();
    public final boolean circular;
    public Handler handler;
    public LayoutInflater inflater;
    public final EpgGridView listener;
    /**
     * program row adapters keyed by ChannelBlock.getKey(). An entry is created on the first bind
     * of a key and reused on later binds of that key.
     */
    public Map<String, ProgramRowAdapter> rowAdapters = new HashMap();
    /**
     * shared by every program row created in onCreateViewHolder, so program views recycled in one
     * row can be reused by another.
     */
    public RecyclerView.RecycledViewPool sharedPool;
    public EpgTimeUtils timeline;

    public static class ChannelViewHolder extends RecyclerView.ViewHolder {
        public static String catchupFlagFormat;
        /**
         * static, so the four label strings are read from resources only once, by the first holder
         * constructed, and shared by all later holders.
         */
        public static boolean labelsLoaded;
        public static String oohFlagText;
        public static String recordingFlagText;
        public static String timeshiftFlagFormat;
        public ChannelItem channel;
        public TextView flagsView;
        public TextView indexView;
        public InlineView inlineView;
        public SimpleDraweeView logoView;
        public RowRecyclerView programRow;

        public ChannelViewHolder(View view) {
            super(view);
            this.flagsView = (TextView) view.findViewById(ResIds.channel_flags);
            this.programRow = (RowRecyclerView) view.findViewById(ResIds.program_row_recyclerview);
            this.logoView = (SimpleDraweeView) view.findViewById(ResIds.channel_thumb);
            this.indexView = (TextView) view.findViewById(ResIds.channel_index);
            this.inlineView = (InlineView) view.findViewById(ResIds.inline_container);
            // holders are always constructed before any bind, so the formats are loaded before the
            // debug branch of onBindViewHolder uses them.
            if (!labelsLoaded) {
                Resources res = view.getResources();
                oohFlagText = res.getString(AppStrings.debug_ooh_flag);
                timeshiftFlagFormat = res.getString(AppStrings.debug_timeshift_flag_fmt);
                recordingFlagText = res.getString(AppStrings.debug_recording_flag);
                catchupFlagFormat = res.getString(AppStrings.debug_catchup_flag_fmt);
                labelsLoaded = true;
            }
        }
    }

    public EpgChannelAdapter(EpgTimeUtils timeline, EpgGridView listener) {
        this.timeline = timeline;
        this.listener = listener;
        this.handler = new Handler(Looper.getMainLooper());
        this.sharedPool = new RecyclerView.RecycledViewPool();
        // view type 0 keeps up to 32 recycled program views across all rows.
        this.sharedPool.setMaxRecycledViews(0, 32);
        // copied once at construction, so later changes to timeline.circular do not affect
        // getItemCount.
        this.circular = timeline.circular;
    }

    /**
     * scrolls the row to the current time and clears selection on its program views.
     * onViewAttachedToWindow posts this when the row has no children yet.
     */
    public void resetRow(ChannelViewHolder holder) {
        holder.programRow.scrollToNow();
        holder.programRow.setChildrenSelected(false);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        ChannelViewHolder holder = (ChannelViewHolder) h;
        // for example, with 10 channels, position 23 binds block 3. channels must be non-empty
        // here, and getItemCount returns 0 in that case so no bind happens.
        ChannelBlock block = this.channels.get(position % this.channels.size());
        String key = block.getKey();
        holder.channel = block.channel;
        ProgramRowAdapter programRowAdapter = this.rowAdapters.get(key);
        if (programRowAdapter == null) {
            EpgTimeUtils epgTimeUtils = this.timeline;
            programRowAdapter = new ProgramRowAdapter(block, epgTimeUtils, this.listener);
            this.rowAdapters.put(key, programRowAdapter);
        }
        if (FeatureFlags.getShowChannelNumbers()) {
            holder.indexView.setText(ContentUtils.formatChannelNumber(holder.channel));
        } else {
            // 8 is View.GONE.
            holder.indexView.setVisibility(8);
        }
        if (debugEnabled) {
            ChannelData channelData = holder.channel.channelData;
            String tshiftFlag = String.format(ChannelViewHolder.timeshiftFlagFormat, TimeUtil.formatDuration(channelData.timeshift_duration));
            String catchupFlag = String.format(ChannelViewHolder.catchupFlagFormat, TimeUtil.formatDuration(holder.channel.channelData.catchup_duration));
            // the debug branch unboxes these Boolean fields directly, so it needs them to be
            // non-null in the channel data.
            String oohFlag = channelData.is_out_of_home_playback_enabled.booleanValue() ? ChannelViewHolder.oohFlagText : "";
            String dvrFlag = channelData.is_recording_enabled.booleanValue() ? ChannelViewHolder.recordingFlagText : "";
            SpannableStringBuilder flags = new SpannableStringBuilder();
            String catchupText = catchupFlag;
            if (!channelData.is_catchup_enabled.booleanValue()) {
                catchupText = "";
            }
            // the receiver chain runs before the arguments, so flags.length() covers all appended
            // text, and the whole string is drawn at half size. The text is laid out as
            // out-of-home and recording on the first line, catch-up on the second and timeshift on
            // the third.
            flags.append(oohFlag).append(" ").append(dvrFlag).append("\n").append(catchupText).append("\n").append((channelData.is_timeshift_enabled.booleanValue() ? tshiftFlag : "").toString()).setSpan(new RelativeSizeSpan(0.5f), 0, flags.length(), 0);
            holder.flagsView.setText(flags, TextView.BufferType.SPANNABLE);
            // 0 is View.VISIBLE.
            holder.flagsView.setVisibility(0);
        }
        ImageLoader loader = new ImageLoader(holder.logoView);
        String thumbnailId = block.channel.thumbnailId;
        // only the first thumbnail format is used. With no formats, the image data gets a null
        // format.
        String thumbnailFormat = CollectionUtils.hasItems(block.channel.thumbnailFormats) ? block.channel.thumbnailFormats.get(0) : null;
        loader.setImageData(new ImageData(thumbnailId, thumbnailFormat, "thumbnail"));
        loader.setSizeRes(IntegerResources.epg_channel_logo_width, IntegerResources.epg_channel_logo_height);
        loader.load();
        // passing true recycles the row's current program views into the shared pool before the
        // cached adapter takes over.
        holder.programRow.swapAdapter(programRowAdapter, true);
        holder.programRow.scrollToNow();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onViewAttachedToWindow(RecyclerView.ViewHolder h) {
        final ChannelViewHolder holder = (ChannelViewHolder) h;
        // a row that already has children can be reset now. Otherwise the reset waits, as the
        // existing comment explains.
        if (holder.programRow.getChildCount() > 0) {
            holder.programRow.scrollToNow();
            holder.programRow.setChildrenSelected(false);
            return;
        }
        // the row has no children yet, so wait for its first layout pass
        holder.programRow.post(new Runnable() {
            @Override
            public final void run() {
                EpgChannelAdapter.this.resetRow(holder);
            }
        });
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // created lazily from the first parent's context, then reused for every later row.
        if (this.inflater == null) {
            this.inflater = LayoutInflater.from(viewGroup.getContext());
        }
        View view = this.inflater.inflate(LayoutIds.epg_programs_row, viewGroup, false);
        ChannelViewHolder holder = new ChannelViewHolder(view);
        holder.programRow.timeline = this.timeline;
        RowRecyclerView rowView = holder.programRow;
        // 2 is View.OVER_SCROLL_NEVER.
        rowView.setOverScrollMode(2);
        // this qualified inner-class creation casts this to EpgFocusAdapter, so any other subclass
        // fails here with ClassCastException.
        LinearLayoutManager layout = ((EpgFocusAdapter) this).new EpgRowLayoutManager(viewGroup, view, rowView);
        // the prefetch count is the visible width divided by one step's width, rounded up. For
        // example, 1200 px over 300 px steps gives 4, and 1250 px gives 5.
        layout.setInitialPrefetchItemCount((int) Math.ceil((float) this.timeline.pixelWidth / this.timeline.toPixels(this.timeline.stepSize)));
        rowView.setLayoutManager(layout);
        rowView.setRecycledViewPool(this.sharedPool);
        return holder;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        if (this.channels.isEmpty()) {
            return 0;
        }
        int channelCount = this.channels.size();
        // with 20 channels in circular mode, the count is Integer.MAX_VALUE and binds wrap through
        // the modulo. Eight or fewer channels always give the exact size.
        return channelCount > 8 && this.circular ? Integer.MAX_VALUE : this.channels.size();
    }

    public static Boolean channelMatches(String key, ChannelBlock channel) {
        // compares the given key with the block's key and returns the result boxed.
        return Boolean.valueOf(key.equals(channel.getKey()));
    }
}
