package app.channel.switching;

import rx.Single;
import rx.Scheduler;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.tv.settings.parental.TVParentalControlOverlay;
import com.symerex.client.rest.data.ProgramData;

import app.analytics.RemoteLogHub;
import app.content.AppUtils;
import app.content.util.ContentUtils;
import d.a.a.a.b.epg.EpgManager;
import d.a.a.a.b.epg.ChannelItem;
import app.subscribe.TimeUtil;
import app.track.model.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.schedulers.Schedulers;

/**
 * This class is used to find appropriate channels to play next time we want to switch it.
 */
public class ChannelPicker {

    /**
     * Finds next playable channel based on parental controls.
     * @param channel current channel
     * @param scheduler scheduler used for the program lookups
     * @param direction channel change direction
     * @return single with the next playable channel, or with null if none was found
     */
    public static Single<ChannelItem> findNextPlayable(ChannelItem channel, Scheduler scheduler, TVParentalControlOverlay.ChannelChangeDirection direction) {
        // The list is copied because it is reversed and reordered below, so the list returned by
        // getChannelList is never changed in place.
        ArrayList<ChannelItem> channels = new ArrayList<>(AppManager.coreManager.getEpgManager().getChannelList());

        // Reversing the list makes "next" mean the lower neighbour when moving down, so one
        // forward scan serves both directions.
        if (direction == TVParentalControlOverlay.ChannelChangeDirection.DIRECTION_DOWN) {
            Collections.reverse(channels);
        }

        // The list is rotated so the channels after the current one come first, then those before
        // it, and the current channel is left out. For example, [A,B,C,D] with current B becomes
        // [C,D,A].
        int currentIndex = channels.indexOf(channel);
        ArrayList<ChannelItem> checkChannels = new ArrayList<>(channels.size());
        // When the current channel is last, the list is not rotated: the scan starts at the first
        // channel and can end on the current one. An empty list also skips this step.
        if (currentIndex != channels.size()-1) {
            checkChannels.addAll(channels.subList(currentIndex + 1, channels.size()));
            // An index of -1 means the channel is not in the list. Clamping the end to 0 avoids a
            // negative subList bound, so the whole list is then scanned in order.
            checkChannels.addAll(channels.subList(0, currentIndex>0?currentIndex:0));
            channels = checkChannels;
        }

        // With parental controls the current programs have to be checked, which is done in batches
        if (ProfileManager.getInstance().isParentalControlsEnabled()) {
            // The batch number starts at 0 and is only used in logs.
            return findPlayableInBatch(channels, 0, scheduler);
        }

        // Without parental controls only rights and home location matter, so the first playable
        // channel wins without a program lookup.
        for (ChannelItem tvChannel : channels) {
            if (isPlayable(tvChannel)) {
                return Single.just(tvChannel);
            }
        }
        // When nothing is playable the result is null, not an error.
        return Single.just((ChannelItem)null);
    }

    /**
     * A null channel is never playable. Each call writes a debug log, so scans log once per
     * channel checked.
     */
    public static boolean isPlayable(ChannelItem channel) {
        if (channel == null) {
            return false;
        }
        boolean haveRights = AppUtils.isPlayableChannel(channel);
        boolean outOfHome = AppUtils.isUserOutOfHome();

        RemoteLogHub.getInstance().logDebug("p1", "channel id {} we have rights == {}, outOfHome == {}", channel.id, haveRights, outOfHome);
        // If the channel has entitlement and by our subscriptions and its allowed out of home (or we're in home).
        return haveRights && (channel.outOfHomeEnabled || !outOfHome);
    }

    /**
     * Finds first playable channel based on rights and if the user is out of home.
     *
     */
    public static ChannelItem findFirstPlayable() {

        // Channels are checked in EPG order. The result is null for an empty list or when nothing
        // is playable.
        List<ChannelItem> channelList = AppManager.coreManager.getEpgManager().getChannelList();
        for (ChannelItem channel : channelList) {
            if (isPlayable(channel)) {
                return channel;
            }
        }

        return null;
    }

    /**
     * Finds initial channel to play based on already cached data.  In general, this will be called
     * after we are certain that the epg manager has loaded data.
     *
     */
    public static ChannelItem findInitialChannel() {

        String previousChannelID = AppUtils.getActiveProfileLastChannel();
        ChannelItem channel;
        // With no stored last channel, playback starts from the first playable channel.
        if (previousChannelID.isEmpty()) {

            channel = findFirstPlayable();
        } else {
            RemoteLogHub.getInstance().logDebug("p1", "previousChannelID is not empty id {}", previousChannelID);
            channel = AppManager.coreManager.getEpgManager().getChannelById(previousChannelID);

            boolean channelPlayable = isPlayable(channel);
            RemoteLogHub.getInstance().logDebug("p1", "channel Playable = {}", channelPlayable);
            // A stored channel that is missing from the EPG or no longer playable falls back to
            // the first playable channel. That channel can still be null.
            if (channel == null || !channelPlayable) {
                RemoteLogHub.getInstance().logDebug("p1", "getting first channel we have rights for");
                channel = findFirstPlayable();
                RemoteLogHub.getInstance().logDebug("p1", "first channel we have rights for: {}", (channel != null) ? channel.id : null);
            }
        }
        return channel;
    }

    /*
        Goes through a list of channels until the number of playable channels is met or when no more channels to process.

        Checks batches of two playable channels and continues recursively with the remaining channels until a
        playable program is found.
     */
    public static Single<ChannelItem> findPlayableInBatch(List<ChannelItem> channelList, final int batch, final Scheduler scheduler) {

        // An empty list ends the recursion with a null result.
        if (StringUtils.isEmpty(channelList)) {
            return Single.just((ChannelItem) null);
        }

        // Only playable channels count toward the batch. Unplayable ones are consumed and skipped.
        // For example, [X,A,Y,B,C] with X and Y unplayable gives the batch [A,B] and leaves [C].
        int batchSize = 2;
        int currIndex = 0;
        final ArrayList<ChannelItem> batchList = new ArrayList<>();

        // Until we run out of items or find batchsize playable channels, collect them in a batch.
        while (batchList.size() < batchSize && currIndex<channelList.size()) {
            ChannelItem playableChannel = channelList.get(currIndex);
            currIndex++;
            if (isPlayable(playableChannel)) {
                batchList.add(playableChannel);
            }
        }

        // Continue processing the remaining channels in the main list if there are some remaining.
        final List<ChannelItem> remainingChannels;
        if (currIndex<channelList.size()) {
            // subList is a view backed by channelList, so that list must stay unmodified until the
            // recursion finishes.
            remainingChannels = channelList.subList(currIndex, channelList.size());
        } else {
            remainingChannels = Collections.emptyList();
        }

        // Each batch costs one program lookup. A null result moves on to the remaining channels
        // with the next batch number, so the recursion depth grows with the number of batches.
        return findPlayableByProgram(batchList)
            .subscribeOn(scheduler)
            .flatMap(programData -> {
                RemoteLogHub.getInstance().log("p1", EventConstants.LogLevel.DEBUG, "Batch #{}", batch);
                int nextBatch = batch + 1;
                if(programData != null) {
                    return Single.just(programData);

                } else {
                    return findPlayableInBatch(remainingChannels, nextBatch, scheduler);
                }
            });
    }

    /*
        Gets the current programs of the channels and returns the first playable channel whose program
        is not restricted, or null if there is none.
     */
    public static Single<ChannelItem> findPlayableByProgram(final List<ChannelItem> channelList) {

        final ArrayList<String> channelIdList = new ArrayList<>();
        for(ChannelItem channel:channelList){
            channelIdList.add(channel.id);
        }

        final EpgManager epgManager = AppManager.coreManager.getEpgManager();
        // The time is read once, here, so every channel in the list is checked against the same
        // instant.
        final long pointOfTime = TimeUtil.serverNowSeconds();
        return Single.defer(() -> epgManager.getProgramsForChannels(channelIdList, pointOfTime))
                .flatMap(programList -> {
                    Map<String, ProgramData> programMap = new HashMap<>();
                    for (ProgramData program : programList) {
                        // If two programs share a channel_id, the later one in the list wins.
                        programMap.put(program.channel_id, program);
                    }

                    for(ChannelItem channel : channelList) {

                        final ProgramData program = programMap.get(channel.id);
                        // A channel with no current program is skipped, even when it is playable.
                        if(program != null) {

                            if (ContentUtils.isBlockedRating(program.child_protection_rating)) {
                                // Restricted so continue with next one
                                continue;
                            }

                            // Rights and home location are checked here too, because
                            // findPlayableFrom reaches this point without the batch filter.
                            if (isPlayable(channel)) {
                                return Single.just(channel);
                            }
                        }
                    }

                    // If nothing was found, returns null.
                    return Single.just((ChannelItem)null);
                });
    }

    /**
     * Only the given channel is checked. The result is that channel, or null if its current
     * program is missing or blocked, or the channel is not playable.
     */
    public static Single<ChannelItem> findPlayableFrom(final ChannelItem channel) {

        List<ChannelItem> channelList = new ArrayList<>(Arrays.asList(channel));

        return findPlayableByProgram(channelList);
    }

    /**
     * Calculates initial channel and returns it wrapped in channel data object.
     */
    public static Single<ContentData> acquireInitialChannel() {
        EpgManager epgManager = AppManager.coreManager.getEpgManager();
        // The channel list is awaited first so findInitialChannel reads loaded EPG data. The
        // emitted list itself is only used for its size in the log.
        return epgManager.loadChannels().toSingle().subscribeOn(Schedulers.io()).flatMap(channelItems -> {
            RemoteLogHub.getInstance().log("p1", EventConstants.LogLevel.DEBUG, "acquireInitialChannel: have a list of {} channels", channelItems.size());
            ChannelItem channel = findInitialChannel();
            if (channel == null) {
                // A missing initial channel is a null result, not an error.
                return Single.just((ContentData) null);
            }
            ContentData contentData = ContentUtils.channelToContentData(channel);
            return Single.just(contentData);
        });
    }
}
