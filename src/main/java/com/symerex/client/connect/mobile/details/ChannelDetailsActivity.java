/*
 * Shows one channel's details and keeps the program shown for it current. loadData looks the
 * channel up by refId, fills the channel views on the main thread and then calls loadDetails,
 * which fetches the program for the same refId and hands it to updateViews. updateViews decides
 * whether the program is live, swaps in a thumbnail and fills the title and time, then calls
 * refreshProgram, whose next-program result calls updateViews again, so the screen keeps following
 * the schedule. programInfo and channelData are shared by all these callbacks, and subscription
 * holds only the next-program fetch, which onPause cancels and onResume restarts.
 */
package com.symerex.client.connect.mobile.details;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import rx.Subscription;
import rx.Single;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps;
import com.symerex.client.rest.RestUtil;
import com.quadro.tv.platform.R;

import app.track.model.StringUtils;
import app.subscribe.TimeUtil;
import app.base.AppStrings;
import app.content.ImageLoader;
import app.content.WidgetDataCache;
import app.deeplink2.ActivityLauncher;
import app.deeplink2.DeepLinkUrls;
import d.a.a.a.b.epg.ChannelItem;
import d.a.a.a.b.epg.EpgUtils;
import d.a.a.a.b.epg.ProgramItem;
import app.error.code.ErrorCodeBuilder;
import app.analytics.RemoteLogHub;
import app.alert.ErrorAlert;
import app.ui.details2.BasePlaybackActivity;
import app.content.util.ContentUtils;

import java.util.Date;
import java.util.List;

import rx.schedulers.Schedulers;

public class ChannelDetailsActivity extends BasePlaybackActivity implements SwipeRefreshLayout.OnRefreshListener {
    public static final String TAG = ChannelDetailsActivity.class.getSimpleName();

    /**
     * Null until loadDetails succeeds, and refreshProgram does nothing while it is null; after
     * that each next-program result replaces it.
     */
    public ProgramItem programInfo;
    /**
     * Holds only the fetch started by refreshProgram; the loadData and loadDetails subscriptions
     * are not kept, so onPause does not cancel them.
     */
    public Subscription subscription;

    /**
     * Null until the loadData lookup returns a channel, and the screen name and screen tags stay
     * null until then.
     */
    public ChannelItem channelData;
    public SwipeRefreshLayout swipeRefresh;

    @Override
    public String getScreenName() {
        return this.channelData == null ? null : "DetailPage/Channel";
    }

    @Override
    public List<String> getScreenTags() {
        return this.channelData == null ? null : this.channelData.skuIds;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_channel);
        setupToolbar("");
        setupViews();
        if (AppManager.isMobile()) {
            // The pull-to-refresh view exists only on mobile; elsewhere swipeRefresh stays null,
            // which is why each use of it is null-checked.
            swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.details_channel_refresh);
            swipeRefresh.setColorSchemeResources(R.color.highlight);
            swipeRefresh.setOnRefreshListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the pending next-program fetch so it cannot update views while paused; onResume
        // starts a new one through refreshProgram.
        if (this.subscription != null) {
            this.subscription.unsubscribe();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume programInfo is still null, so this does nothing; on later resumes it
        // restarts the chain of next-program fetches.
        refreshProgram();
    }

    @Override
    public void onRefresh() {
        // A pull refreshes only the program; the channel data loaded by loadData is kept.
        loadDetails();
    }

    @Override
    public void loadData() {
        // The lookup runs here on the calling thread before Single.just is built, so subscribeOn
        // only moves the emission, not the lookup itself.
        final ChannelItem channel = AppManager.coreManager.getChannelManager().getChannelById(this.refId);

        final ChannelDetailsActivity activity = this;
        Single.just(channel).subscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<ChannelItem>() {
                    @Override
                    public void call(ChannelItem data) {
                        // With no channel for refId the spinner is cleared and a data error alert
                        // is shown, and no program fetch is started.
                        if (data == null) {
                            setLoading(false);
                            new ErrorAlert.ErrorAlertBuilder(ErrorType.DATA_ERROR).show(ChannelDetailsActivity.this);
                            return;
                        }

                        channelData = data;
                        ((TextView)activity.findViewById(R.id.channel_details_channel_name)).setText(channelData.title);

                        TextView description = (TextView)activity.findViewById(R.id.channel_details_description);
                        String desc = channelData.description;
                        if (StringUtils.isNotEmpty(desc)) {
                            description.setText(desc);
                            description.setVisibility(View.VISIBLE);
                        } else {
                            description.setVisibility(View.GONE);
                        }

                        ((TextView)activity.findViewById(R.id.channel_details_channel_number)).setText(
                                activity.getString(R.string.details_channel_num_prefix, channelData.channelNumber));

                        ImageView aspect = (ImageView)activity.findViewById(R.id.channel_details_aspect_ratio_thumb);
                        // The aspect-ratio badge is shown only when aspectRatio equals exactly
                        // "16x9".
                        aspect.setVisibility(channelData.aspectRatio.equals("16x9") ? View.VISIBLE : View.GONE);

                        final ImageView imageView = activity.findViewById(R.id.primary_detail_image);

                        ImageLoader loader = new ImageLoader(imageView);
                        loader.setImageIdAndFormat(channelData.thumbnailId,
                                channelData.channelData.thumbnail_formats);
                        loader.setPreset(0);
                        loader.load();

                        activity.refreshUI(null);
                        logScreenView();
                        // Only a successful channel lookup starts the program fetch;
                        // currentContent is then built from the channel so playback has content to
                        // use.
                        loadDetails();

                        currentContent = ContentUtils.channelToContentData(channelData);
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed lookup clears the spinner and shows either the deep link alert
                        // or an alert built from the throwable.
                        setLoading(false);
                        // The flag is cleared so one failed deep link raises one deep link alert.
                        // Its dismissal goes to the activity's error listener.
                        if (deepLinkPending) {
                            deepLinkPending = false;
                            ErrorAlert.ErrorAlertBuilder alert = new ErrorAlert.ErrorAlertBuilder(ErrorType.DEEPLINK_ERROR);
                            alert.dismissListener2 = getOnErrorListener();
                            alert.show(ChannelDetailsActivity.this);
                        } else {
                            new ErrorAlert.ErrorAlertBuilder(throwable).show(ChannelDetailsActivity.this);
                        }
                    }
                });

        // Results are delivered through the main-thread scheduler, so they arrive after this call;
        // the spinner is therefore on before either callback clears it.
        setLoading(true);
    }

    @Override
    public void setupViews() {
        super.setupViews();

        this.detailImage = (ImageView) this.findViewById(R.id.primary_detail_image);
        this.playbackContainer = (FrameLayout)findViewById(R.id.playback_fragment_container);

        // On tablet, tapping the outer layout closes the screen, and the program thumbnail, when
        // the layout has one, starts playback.
        if (AppManager.isTablet()) {
            this.findViewById(R.id.main_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            RelativeLayout programFrame = (RelativeLayout)this.findViewById(R.id.program_thumb_frame);
            if (programFrame != null) {
                programFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // External channels are opened through a playback deep link that carries
                        // their mediaId; any other channel is turned into content and played in
                        // place through resetContent.
                        if (WidgetDataCache.isExternal(channelData)) {
                            setLoading(false);
                            String mediaId = channelData.mediaId;
                            ActivityLauncher.startUri(ChannelDetailsActivity.this, DeepLinkUrls.pathWithOptionalParam(
                                    DeepLinkUrls.getStringById(AppStrings.path_localnow_playback), mediaId));
                        } else {
                            currentContent = ContentUtils.channelToContentData(channelData);
                            resetContent();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void refreshUI(String currentOffset) {

    }

    @Override
    public Object getScreenContent() {
        return channelData;
    }

    public final void loadDetails() {
        // With no refId there is nothing to fetch: the error is logged and the spinner is cleared.
        if (StringUtils.isEmpty(this.refId)) {
            this.setLoading(false);
            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.ERROR, "No ID provided for Details",
                    new Object[0]);
            return;
        }

        EpgUtils.fetchProgram(this.refId)
                .subscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
                new rx.functions.Action1<ProgramItem>() {
                    @Override
                    public void call(ProgramItem programItem) {
                        programInfo = programItem;
                        setLoading(false);
                        updateViews();
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        setLoading(false);
                        // Only this failure path clears the pull spinner here; on success
                        // updateViews clears it.
                        SwipeRefreshLayout r = ChannelDetailsActivity.this.swipeRefresh;
                        if (r != null) {
                            r.setRefreshing(false);
                        }

                        // Handle error
                        Integer diagnosticCode = RestUtil.diagnosticCode(throwable);
                        String errorCode;
                        if (diagnosticCode == null) {
                            errorCode = "";
                        } else {
                            ErrorCodeBuilder codeBuilder = new ErrorCodeBuilder("NET");
                            codeBuilder.httpStatus = diagnosticCode;
                            codeBuilder.withError(throwable);
                            errorCode = codeBuilder.build();
                        }
                        new ErrorAlert.ErrorAlertBuilder(throwable)
                                .setExtraText(errorCode)
                                .show(ChannelDetailsActivity.this);
                    }
                });
    }

    public final void refreshProgram() {
        // The next program can only be looked up from a known current one.
        if (this.programInfo == null) {
            return;
        }

        // Cancelling first keeps at most one next-program fetch pending, since each updateViews
        // call comes back here.
        if (this.subscription != null) {
            this.subscription.unsubscribe();
        }

        this.subscription = EpgUtils.fetchNextProgram(this.programInfo)
                .subscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
                new rx.functions.Action1<ProgramItem>() {
                    @Override
                    public void call(ProgramItem programItem) {
                        // A null result leaves the program and the views as they are, and because
                        // updateViews is not called the chain of fetches stops until the next
                        // resume.
                        if (programItem != null) {
                            programInfo = programItem;
                            updateViews();
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Failures are only logged, which also ends the chain until onResume calls
                        // refreshProgram again.
                        RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.ERROR, throwable.getMessage(),
                                new Object[0]);
                    }
                });
    }

    public final void updateViews() {
        boolean isLive = false;
        if (this.programInfo != null) {
            long now = TimeUtil.serverNowSeconds();
            // Live means the server time in seconds is strictly inside the program; with start
            // 1000 and end 2800, now 1500 is live, while now 2800 is not.
            isLive = this.programInfo.program.start_time < now && now < this.programInfo.program.end_time;

            // Update thumbnail
            ImageView image = (ImageView)this.findViewById(R.id.primary_detail_image);
            // The thumbnail is replaced only while the program is live; otherwise the image set by
            // loadData stays.
            if (image != null && isLive) {
                ContentData content = null;
                int widthRes = R.integer.tile_width, heightRes = R.integer.tile_height;
                GenericDraweeHierarchy hierarchy = ((SimpleDraweeView) image).getHierarchy();
                // A translated thumbnail_id for the program wins and is fit to center; if the
                // program has no thumbnail_id of its own, the translated id and format load
                // directly at tile size, otherwise the program is turned into content so the
                // preference list picks its image.
                if (this.programInfo != null && StringUtils.isNotEmpty(
                        TokenTranslationMaps.getValue("thumbnail_id", this.programInfo))) {
                    hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);

                    // Program might have its own thumbnail_id
                    if (StringUtils.isEmpty(this.programInfo.getProgram().thumbnail_id)) {
                        String id = TokenTranslationMaps.getValue("thumbnail_id", this.programInfo);
                        String format = TokenTranslationMaps.getValue("thumbnail_format", this.programInfo);
                        ImageLoader loader = new ImageLoader(image);
                        loader.imageId = id;
                        loader.format = format;
                        loader.setSizeRes(R.integer.tile_width, R.integer.tile_height);
                        loader.load();
                    } else {
                        // Convert to ContentData from ProgramData
                        content = ContentUtils.programToContentData(this.programInfo.getProgram());
                    }
                } else if (this.channelData != null && StringUtils.isNotEmpty(this.channelData.thumbnailId)) {
                    // With no program thumbnail, the channel's own thumbnail is used centered
                    // inside at banner size.
                    hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);
                    widthRes = R.integer.banner_width;
                    heightRes = R.integer.banner_height;
                    content = ContentUtils.channelToContentData(this.channelData);
                }

                // content stays null when the image was already loaded directly or when no
                // thumbnail source was found, and then nothing more is loaded.
                if (content != null) {
                    ImageLoader loader = new ImageLoader(image);
                    loader.setContentByPreference(content, R.array.details_thumb_image_type_pref);
                    loader.setSizeRes(widthRes, heightRes);
                    loader.load();
                }
            }
            View programLiveHeader = findViewById(R.id.details_program_live_header);
            programLiveHeader.setVisibility(isLive ? View.VISIBLE : View.GONE);

            // Update program title, time
            ((TextView)findViewById(R.id.details_program_title)).setText(
                    TokenTranslationMaps.getValue("title", this.programInfo));
            ((TextView)findViewById(R.id.details_program_time)).setText(
                    TimeUtil.formatWithDefaultPattern(new Date(this.programInfo.program.start_time * 1000L))
                            + " - " +
                            TimeUtil.formatWithDefaultPattern(new Date(this.programInfo.program.end_time * 1000L)));
        }

        // This clears the pull spinner after a successful load, then schedules the next program
        // fetch, so each update queues the one after it.
        SwipeRefreshLayout r = this.swipeRefresh;
        if (r != null) {
            r.setRefreshing(false);
        }
        refreshProgram();
    }
}
