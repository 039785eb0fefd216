/*
 * Chooses how playback restarts for a program, a recording or a channel: resume at a stored
 * offset, play the channel live, or fall back to startInitialPlayback(false). Each path builds a
 * fresh PlaybackHelper from the navigator and flowController given to the constructor, then hands
 * it a PlaybackTimingState or a ContentData. resumeContent asks PlaybackAlerts whether the content
 * is resumable, unless recovery is active, and branches on the answer. A failed lookup plays the
 * channel instead. The error callbacks log through RemoteLogHub before falling back, and
 * finishFlow requires flowController to be a TvControllerFragment.
 */
package app.animation;

import rx.Single;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.media.data.ResumableContent;
import com.symerex.client.connect.tv.UserExperienceModel;
import com.symerex.client.rest.data.ProgramData;

import app.analytics.RemoteLogHub;
import app.alert.SimpleAlert;
import app.base.AppStrings;
import app.captions.PlaybackAlerts;
import app.channel.switching.PlaybackHelper;
import app.content.util.ContentUtils;
import d.a.a.a.b.epg.ChannelItem;
import app.playback.resolution.PlaybackTimingState;
import app.playback.resolution.StartoverDialogController;
import app.recovery.RecoveryPlayMonitor;
import app.subscribe.TimeUtil;
import app.tv.mainmenu.UiFragmentInterface;
import app.track.model.StringUtils;

public class MediaResumeHandler {
    public UiFragmentInterface navigator;
    public ContentSource flowController;
    /**
     * resumeContent checks this first: while recovery is active, the resumability lookup is
     * skipped.
     */
    public RecoveryPlayMonitor playbackSettings;
    public Subscription subscription;

    public MediaResumeHandler(UiFragmentInterface uiFragmentInterface, ContentSource controller, RecoveryPlayMonitor recoveryPlayMonitorListener) {
        navigator = uiFragmentInterface;
        flowController = controller;
        playbackSettings = recoveryPlayMonitorListener;
    }

    /**
     * Casts flowController, so a ContentSource that is not a TvControllerFragment throws
     * ClassCastException here.
     */
    public void finishFlow() {
        ((TvControllerFragment) flowController).endBlockingPlayback();
    }

    public void resumeChannel(UserExperienceModel userExperienceModel, ProgramData programData) {
        // A non-empty program id means there is a program to resume; otherwise playback starts
        // from scratch.
        if (StringUtils.isNotEmpty(programData.id)) {
            resumeContent(ContentUtils.programToContentData(programData), userExperienceModel);
        } else {
            new PlaybackHelper(navigator, flowController).startInitialPlayback(false);
        }
    }

    public void onProgramDataError(String channelId, long time, Throwable error) {
        RemoteLogHub logHub = RemoteLogHub.getInstance();
        Object[] args = {channelId, time, error};
        // A null hub makes throw null raise NullPointerException, so neither the log entry nor the
        // fallback playback happens.
        if (logHub == null) {
            throw null;
        }
        logHub.log("y", EventConstants.LogLevel.DEBUG, "Media resume: could not get program data for channel id {} at time {}, error: {}", args);

        new PlaybackHelper(navigator, flowController).startInitialPlayback(false);
    }

    public final void playChannelContent(String channelId) {
        // An unknown channel id yields null and nothing is played, with no further fallback.
        ChannelItem channel = AppManager.coreManager.getChannelManager().getChannelById(channelId);
        if (channel != null) {
            ContentData data = ContentUtils.channelToContentData(channel);
            new PlaybackHelper(navigator, flowController).playContent(data);
        }
    }

    public void onRecordingFetchError(ContentData contentData, Throwable error) {
        RemoteLogHub logHub = RemoteLogHub.getInstance();
        Object[] args = {contentData.contentId, "Error to fetch recording data"};
        if (logHub == null) {
            throw null;
        }
        // Logs at ERROR level, unlike the DEBUG entries of the other fallbacks, then starts
        // initial playback.
        logHub.log("y", EventConstants.LogLevel.ERROR, "Media resume: Error when fetch recording data for content {}, error: {}", args);

        new PlaybackHelper(navigator, flowController).startInitialPlayback(false);
    }

    public final void resumeContent(final ContentData contentData, final UserExperienceModel userExperienceModel) {
        // Read before branching, so contentData.program must be non-null; both the fallback and
        // the error handler use this channel id.
        String channelId = contentData.program.channel_id;

        Single single;
        // During recovery a non-resumable OTHER result is used instead; since OTHER is not
        // STARTOVER, the subscriber goes straight to fallback.call() without any lookup.
        if (playbackSettings.isRecoveryActive()) {

            ResumableContent resumableContent = new ResumableContent(ResumableContent.Type.OTHER, false);
            single = Single.just(resumableContent);
        } else {
            single = PlaybackAlerts.getResumableContent(contentData);
        }
        single.subscribe((Action1<ResumableContent>) resumableContent -> {
            if (resumableContent.getResumable()) {

                long endMillis = userExperienceModel.endTime;
                PlaybackTimingState playbackTimingState = new PlaybackTimingState(contentData);
                // The end time is divided by 1000 with truncation, so 90500 becomes a start offset
                // of 90.
                playbackTimingState.startOffset = endMillis / 1000;
                playbackTimingState.resumable = true;
                // Seeking is turned on only when the model is in LIVE_MODE.
                playbackTimingState.seeking = userExperienceModel.mode == UserExperienceModel.Mode.LIVE_MODE;
                playbackTimingState.showControls = false;
                new PlaybackHelper(navigator, flowController).startPlayback(playbackTimingState);
            } else {
                // Looks up the program airing now on the channel. If it is this same content, the
                // channel starts with controls hidden; otherwise playChannelContent plays the
                // channel.
                final Action0 fallback = () -> {
                    long serverTime = TimeUtil.serverNowSeconds();
                    Single<ProgramData> singleProgram = AppManager.coreManager.getChannelManager().getProgramAt(channelId, serverTime);
                    // toBlocking().value() waits on the subscriber's thread, and an error from
                    // getProgramAt is thrown from here.
                    ProgramData program = (ProgramData) singleProgram.toBlocking().value();
                    if (contentData.contentId.equals(program.id)) {

                        ChannelItem channel = AppManager.coreManager.getChannelManager().getChannelById(channelId);
                        if (channel != null) {

                            ContentData channelContentData = ContentUtils.channelToContentData(channel);
                            PlaybackHelper playbackHelper = new PlaybackHelper(navigator, flowController);
                            PlaybackTimingState playbackTimingState = new PlaybackTimingState(channelContentData);
                            playbackTimingState.showControls = false;
                            playbackHelper.startPlayback(playbackTimingState);
                        }
                    } else {

                        playChannelContent(channelId);
                    }
                };
                // This branch runs only when getResumable() is false, so the second test never
                // holds here and the dialog appears exactly for STARTOVER content. The dialog is
                // given fallback to run.
                if (resumableContent.getContentType() != ResumableContent.Type.STARTOVER || resumableContent.getResumable()) {
                    fallback.call();
                } else {

                    StartoverDialogController.INSTANCE.showStartoverExpiredDialog(fallback);
                }
            }
        }, (Action1<Throwable>) throwable -> {

            // If the resumability lookup itself fails, the channel is played live rather than
            // starting initial playback.
            playChannelContent(channelId);
        });
    }

    public void resumeRecording(ContentData eopgContentData, ContentData recordingContentData) {
        // A missing recording item, or one without recording or program, falls back to initial
        // playback. eopgContentData must be non-null even then, because its contentId is logged.
        if (recordingContentData == null || recordingContentData.recording == null || recordingContentData.program == null) {
            RemoteLogHub logHub = RemoteLogHub.getInstance();
            Object[] args = {eopgContentData.contentId, "No recording found"};
            if (logHub == null) {
                throw null;
            }
            logHub.log("y", EventConstants.LogLevel.DEBUG, "Media resume: could not get recordingfor content {}, error: {}", args);

            new PlaybackHelper(navigator, flowController).startInitialPlayback(false);
        } else {
            // Playback uses the EPG content rather than the recording content, with startAllowed
            // off and controls hidden.
            PlaybackTimingState playbackTimingState = new PlaybackTimingState(eopgContentData);
            playbackTimingState.startAllowed = false;
            playbackTimingState.showControls = false;
            new PlaybackHelper(navigator, flowController).startPlayback(playbackTimingState);
        }
    }

}
