/*
 * Decides which ContentData a playback request actually plays and whether it may play at all.
 * resolveTarget routes on the content type's enum ordinal and, in most branches, resolves its
 * result again until an item resolves to itself: one type fetches an EPG program, series go to a
 * resume or latest episode, shared references are narrowed to one featured item, and recordings
 * are checked for channel blackout. verifyPlayable separately rejects unplayable, failed,
 * too-short or missed content, and fetches a recording when catchup or allowed start-over needs
 * one. Failures are PlaybackResolverException with a numeric code, thrown directly or carried as a
 * Single error, while fetches run on the io scheduler.
 */
package app.playback.resolve;

import rx.functions.Func1;
import rx.Single;

import com.google.gson.Gson;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel;
import com.symerex.client.connect.core.media.playflow.PlaybackResolverException;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.rest.data.Recording;

import app.track.model.StringUtils;
import app.analytics.RemoteLogHub;
import app.analytics.RemoteLogHub.PlaybackLogger;
import app.content.AppUtils;
import d.a.a.a.b.epg.ChannelItem;
import d.a.a.a.b.epg.EpgUtils;
import app.offers.ContentOfferChecker;
import app.captions.ReceiverOwner;
import app.blackout.BlackoutPolicyProvider;
import app.content2.SeriesSource;
import app.content.util.ContentUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.schedulers.Schedulers;

public class PlaybackContentResolver {

    // Checks that the content can be played; catchup (or start-over, if allowed) content
    // additionally needs a valid recording.
    public static Single verifyPlayable(boolean allowStartover, ContentData content) {
        // The early checks throw synchronously instead of returning a failed Single, so callers
        // must catch around the call itself as well as handle errors of the returned Single.
        RemoteLogHub.getInstance().log("o", LogLevel.DEBUG,
                "Verifying if desired content is playable: " + content, new Object[0]);
        if (content == null || !content.isPlayable()) {
            RemoteLogHub.getInstance().log("o", LogLevel.DEBUG,
                    "No playable content for content = " + content, new Object[0]);
            throw new PlaybackResolverException(1, content);
        }
        ((PlaybackLogger) RemoteLogHub.playbackLogger()).log("Asset available check");
        // A recording whose status is "error" fails with code 5 before any type-specific check,
        // and the recording is logged as JSON.
        if (content.recording != null && content.recording.recording_status.equals("error")) {
            RemoteLogHub.getInstance().log("NET003DEBUG", LogLevel.DEBUG,
                    "recording_status is RECORDING_ERROR: {}",
                    new Object[]{new Gson().toJson(content.recording)});
            throw new PlaybackResolverException(5, content);
        }
        // Individual recordings must have recorded at least the configured delay unless already
        // completed: with a delay of 60 and 45 recorded, any status other than "completed" gives
        // code 4, while a completed recording passes at any length.
        if (ContentData.Type.INDIVIDUAL_RECORDING == content.dataType) {
            int delay = RecordingUtils.instance.getRecordingDelaySec();
            if (RecordingUtils.instance.getRecordedDuration(content.recording) < delay
                    && !content.recording.recording_status.equals("completed")) {
                throw new PlaybackResolverException(4, content);
            }
        }
        // Past programs without catchup fail with code 3.
        if (content.isMissedWithoutCatchup()) {
            RemoteLogHub.getInstance().log("o", LogLevel.DEBUG,
                    "PROGRAM_NO_LONGER_AIRING = " + content, new Object[0]);
            RemoteLogHub.getInstance().log("NET003DEBUG", LogLevel.DEBUG,
                    "PlaybackContentResolver, past program without catchup", new Object[0]);
            throw new PlaybackResolverException(3, content);
        }
        // Returns the content unchanged when no recording is needed. For example, catchup off with
        // start-over enabled but allowStartover false returns here, while the same content with
        // allowStartover true goes on to fetch a recording.
        if (!content.isCatchupAvailable() && (!content.isStartoverEnabled() || !allowStartover)) {
            return Single.just(content);
        }
        // Only reached when a recording is needed; while the vending manager reports recovery
        // active, this fails with code 8 instead of fetching.
        if (((app.di.AppComponent.RestClientComponent) AppManager.component).getVendingManager().isRecoveryActive()) {
            RemoteLogHub.getInstance().log("NET003DEBUG", LogLevel.DEBUG,
                    "Could not acquire valid catchup, disaster recovery is active!", new Object[0]);
            throw new PlaybackResolverException(8, content);
        }
        // Fetches the recording by content id on the io scheduler; RecordingValidation maps it
        // back to the original content rather than the recording.
        return RecordingManager.instance.fetchRecording(content.contentId)
            .subscribeOn(Schedulers.io())
            .map(new RecordingValidation(content));
    }

    // Rejects a missing or failed recording.
    public static ContentData validateRecording(ContentData content, Recording recording) {
        // The constant-first comparison treats a null status as valid instead of throwing, so only
        // a null recording or an explicit "error" status gives code 5.
        if (recording == null || "error".equals(recording.recording_status)) {
            RemoteLogHub.getInstance().log("NET003DEBUG", LogLevel.DEBUG, "Could not acquire valid catchup," +
                    " recording object returned == {}", new Object[]{recording});
            throw new PlaybackResolverException(5, content);
        }
        return content;
    }

    public static ContentData requireRecordingData(ContentData content, ContentData target) {
        // Reached through RecordingDataCheck after fetchIndividualRecording: the fetched item
        // needs both a recording and a program, otherwise code 1 is raised against the requested
        // content, not the fetched one.
        if (target == null || target.recording == null || target.program == null) {
            RemoteLogHub.getInstance().log("o", LogLevel.DEBUG, "Recording is not found", new Object[0]);
            throw new PlaybackResolverException(1, content);
        }
        return target;
    }

    public static ContentData rejectIfBlocked(ContentData content, Boolean isBlocked) {
        // Called by ChannelBlockCheck with the blackout result: true yields code 7, and false
        // passes the content through unchanged.
        if (isBlocked) {
            throw new PlaybackResolverException(7, content);
        }
        return content;
    }

    /**
     * Resolves the recording of a program or individual recording and rejects it when its
     * channel is blacked out during the recorded time range.
     */
    public static Single<ContentData> resolveRecording(ContentData content) {
        String recordingId;
        // Both typed branches produce a program id as the lookup key: the program's own id, or the
        // recording's program_id for individual recordings.
        if (ContentData.Type.PROGRAM == content.dataType) {
            recordingId = content.program.id;
        } else if (ContentData.Type.INDIVIDUAL_RECORDING == content.dataType) {
            recordingId = content.recording.program_id;
        } else {
            Single.error(new PlaybackResolverException(1, content));
            recordingId = "";
        }
        return RecordingManager.instance.fetchIndividualRecording(recordingId)
            .map(new RecordingDataCheck(content))
            .flatMap(target -> {
                Recording recording = target.recording;
                // The channel comes from the recording's channel_id; blackout is only queried when
                // the channel has it enabled, otherwise the flag is plain false.
                ChannelItem channel = AppManager.instance.getPlaybackManager().getChannelById(recording.channel_id);
                Single<Boolean> blackoutStatus;
                if (AppUtils.isBlackoutEnabled(channel)) {
                    // The checked range runs past end_time by post_roll_duration when that text is
                    // present: end_time 1000 with post-roll "120" checks up to 1120, and a missing
                    // post-roll adds 0. Non-numeric text makes Integer.parseInt throw inside the
                    // flatMap, which surfaces as an error of the Single.
                    blackoutStatus = new BlackoutPolicyProvider().isBlackedOutInRange(channel,
                        recording.recording_start_time,
                        recording.end_time
                            + (StringUtils.hasText(recording.post_roll_duration)
                            ? Integer.parseInt(recording.post_roll_duration)
                            : 0));
                } else {
                    blackoutStatus = Single.just(false);
                }
                // The blackout result is mapped against the fetched target, so code 7 carries the
                // recording content rather than the request.
                return blackoutStatus.map(new ChannelBlockCheck(target));
            }).subscribeOn(Schedulers.io());
    }

    public static Single<ContentData> resolveTarget(ContentData content) {
        RemoteLogHub.getInstance().log("o", LogLevel.DEBUG, "Resolving target content for: " + content, new Object[0]);

        Single<ContentData> result = null;

        // The switch uses ordinal(), so routing depends on the declaration order of
        // ContentData.Type; reordering that enum changes which branch runs.
        switch (content.dataType.ordinal()) {
            case 2:
                // The converted program is resolved again, while a null program leaves the
                // original content as the result.
                result = EpgUtils.fetchProgram(content.contentId).flatMap(program -> {
                    if (program != null) {
                        return resolveTarget(ContentUtils.programToContentData(program.getProgram()));
                    }
                    return Single.just(content);
                });
                break;

            case 5:
                // Try the episode from the user's history first, else the latest available one
                SeriesSource seriesSource = new SeriesSource(content.contentId);
                result = seriesSource.getResumeEpisode()
                    .doOnError(throwable -> {
                        RemoteLogHub.getInstance().log("o", LogLevel.DEBUG,
                            "Failed to acquire next episode based on user history.", new Object[0]);
                    })
                    .onErrorResumeNext(Single.defer(() -> {
                            RemoteLogHub.getInstance().log("o", LogLevel.DEBUG,
                                "Fetching latest available episode.", new Object[0]);
                            return seriesSource.getLatestEpisode().onErrorReturn(new ResolveFailureHandler(content));
                        })
                    ).flatMap(resolvedContent -> {
                        Single<ContentData> resolutionTask;
                        if ("series".equalsIgnoreCase(resolvedContent.refType)) {
                            // Prevents infinite recursion
                            Throwable invalidResolution = new IllegalStateException("Series should resolve to"
                                + "an episode, not another series. Preventing infinite recursion.");
                            resolutionTask = Single.error(invalidResolution);
                        } else {
                            // Any non-series result is resolved again, so an episode that itself
                            // needs resolving is followed further.
                            resolutionTask = resolveTarget(resolvedContent);
                        }
                        return resolutionTask;
                    }).subscribeOn(Schedulers.io());
                break;

            case 6:
                result = resolveRecording(content);
                break;

            case 8:
            case 9:
                // Loads the referenced item on the io scheduler and narrows its playable children
                // to exactly one item, which the final flatMap resolves again.
                result = ContentUtils.loadContentById(content.contentId, "shared_ref")
                    .subscribeOn(Schedulers.io())
                    .map(ref -> {
                        // In home every playable item is a candidate; otherwise only the children
                        // allowed by the out-of-home recording rules are.
                        List<ContentData> playable = ReceiverOwner.isUserInHome()
                            ? ReceiverOwner.getPlayableItems(ref)
                            : ReceiverOwner.outOfHomeWithRecordings.getPlayableChildren(ref, false);

                        // When the list is non-empty, the user is out of home and the device is
                        // not a TV, the full playable list replaces it; an empty list stays empty
                        // and fails with code 1 below.
                        if (StringUtils.hasItems(playable)
                            && AppUtils.isUserOutOfHome()
                            && !AppManager.isTv()) {
                            playable = ReceiverOwner.getPlayableItems(ref);
                        }

                        if (playable.isEmpty()) {
                            throw new PlaybackResolverException(1, ref);
                        }

                        // If nothing is available for purchase after filtering, the reference
                        // fails with code 9 rather than code 1.
                        if (!AppUtils.showsUnsubscribedContent()) {
                            // Remove not-subscribed premium content to prevent it from
                            // being selected by featured content selection
                            List<ContentData> available = new ArrayList<>();
                            for (ContentData item : playable) {
                                if (ContentOfferChecker.isAvailableForPurchase(item)) {
                                    available.add(item);
                                }
                            }
                            if (available.isEmpty()) {
                                throw new PlaybackResolverException(9, ref);
                            }
                            playable = available;
                        }

                        playable = ContentUtils.pickFeaturedContent(playable);

                        if (playable.size() == 2) {
                            // Prefer the airing program over an active recording that has not
                            // yet passed the recording delay
                            ContentData upcomingProgram = null;
                            ContentData periodRecording = null;
                            boolean isActivePeriodRecording = false;
                            boolean isPeriodRecordingBeyondDelay = false;
                            // The flags and picks come from the last item of each refType; items
                            // of any other refType are ignored.
                            for (ContentData playableData : playable) {
                                if ("recording".equalsIgnoreCase(playableData.refType)) {
                                    Recording recording = playableData.recording;
                                    isActivePeriodRecording = null != recording
                                        && RecordingUtils.instance.isActiveRecording(recording);
                                    int delay = RecordingUtils.instance.getRecordingDelaySec();
                                    isPeriodRecordingBeyondDelay = null != recording
                                        && RecordingUtils.instance.getRecordedDuration(
                                            recording) > delay;
                                    periodRecording = playableData;
                                } else if ("program".equalsIgnoreCase(playableData.refType)) {
                                    upcomingProgram = RecordingUtils.instance.isProgramAiring(playableData.program)
                                        ? playableData
                                        : null;
                                }
                            }

                            // Example: an active recording with 30 recorded against a delay of 60,
                            // plus a program that is airing, collapses to the program alone. With
                            // 90 recorded, or a program not airing, both items stay and the size
                            // check below fails with code 2.
                            if (periodRecording != null
                                && isActivePeriodRecording
                                && !isPeriodRecordingBeyondDelay
                                && null != upcomingProgram
                            ) {
                                playable = new ArrayList<>(Collections.singletonList(upcomingProgram));
                            }
                        }

                        // Our pick algorithm should have narrowed down to only one item,
                        // otherwise, something's up
                        if (playable.size() != 1) {
                            throw new PlaybackResolverException(2, ref);
                        }
                        return playable.get(0);
                    }).flatMap((Func1<ContentData, Single<? extends ContentData>>) PlaybackContentResolver::resolveTarget);
                break;

            default:
                // Out of home, content matching the out-of-home recording rules that lacks catchup
                // or start-over is replaced by the current content from RecordingUtils; all other
                // content only goes through the accessibility check.
                if (AppUtils.isUserOutOfHome() && ReceiverOwner.outOfHomeWithRecordings.matches(content)
                    && (!content.isCatchupAvailable() || !content.isStartoverEnabled())) {
                    result = RecordingUtils.instance.getCurrentContentSingle(content)
                        .flatMap(resolvedContent -> {
                            Single<ContentData> resolved;
                            // If resolved to one of out of home programs, play recording
                            if ((ReceiverOwner.isUserInHome()
                                ? ReceiverOwner.inHomeWithRecordings
                                : ReceiverOwner.outOfHomeWithRecordings)
                                .matchesOutOfHomeProgram(resolvedContent)
                            ) {
                                RemoteLogHub.getInstance().log("o", LogLevel.DEBUG,
                                    "Playing recording instead of original item.", new Object[0]);
                                resolved = resolveRecording(resolvedContent);
                            } else {
                                resolved = Single.just(resolvedContent);
                            }
                            return resolved;
                        });
                } else {
                    // Rejects content that is not accessible
                    result = ContentUtils.checkAccessible(content)
                        .map(blacklisted -> {
                            // A true result from checkAccessible fails with code 6 against the
                            // original content.
                            if (blacklisted) {
                                throw new PlaybackResolverException(6, content);
                            }

                            if (!content.isPlayable()) {
                                return null;
                            }
                            return content;
                        });
                }
                break;
        }

        return result;
    }

    /**
     * Always throws code 1 for the original content; the return type only lets it serve as the
     * onErrorReturn function inside ResolveFailureHandler.
     */
    public static ContentData failResolution(ContentData original, Throwable error) {
        throw new PlaybackResolverException(1, original);
    }
}
