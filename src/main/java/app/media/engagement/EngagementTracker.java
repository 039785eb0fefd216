/*
 * Tracks how far a viewer gets into live or on-demand playback and reports it, with player
 * statistics, to Analytics and RemoteLogHub. start resets the shared analytics and stats state,
 * fills five milestone flags and posts tickRunnable on a main-thread Handler. Each tick pushes
 * buffering, bitrate and frame statistics, sends a live engagement event or at most one on-demand
 * percentage milestone, then calls scheduleTick to post itself again. That keeps one
 * self-repeating tick chain alive, and a later start call cancels it before beginning a new one.
 */
package app.media.engagement;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.analytics.HitBuilders;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.media.constants.MediaConstants;

import app.analytics.RemoteLogHub;
import app.playback.resolution.PlaybackTimeSource;
import app.media.stats.MediaStats2;
import d.a.a.a.b.analytics.Analytics;

import java.util.ArrayList;
import java.util.List;

public class EngagementTracker {
	/**
	 * Passed to Analytics.updateOffers on every tick that has a playback source; start replaces it
	 * with the caller's list.
	 */
	public List<String> labels = new ArrayList<>();

	/**
	 * Five flags for the 25, 50, 75, 95 and 100 percent milestones, at indexes 0 to 4; the list is
	 * empty until start fills it, so milestone lookups before then throw
	 * IndexOutOfBoundsException.
	 */
	public List<Boolean> milestonesReached = new ArrayList<>();

	/**
	 * The tick code casts this source to PlaybackTimeSource, so any other implementation throws
	 * ClassCastException once ticks run.
	 */
	public interface PlaybackSource {
		long getTime();
	}

	/**
	 * Ends by calling scheduleTick, so it keeps reposting itself until start removes it from the
	 * handler.
	 */
	public final Runnable tickRunnable = new Runnable() {
		@Override
		public void run() {
			// push player metrics to analytics
			if (playbackSource != null) {
				Analytics.updateOffers(labels);
				// The player may not have statistics yet; when they are null, only the engagement
				// part of the tick runs.
				MediaStats2 stats = ((PlaybackTimeSource) playbackSource).player.playbackStats;
				if (stats != null) {
					if (mediaType == MediaConstants.MEDIA_TYPE.VOD){
						String bufferingtimestr = String.valueOf(stats.getTotalBufferingTime());
						String bufferingcountstr= String.valueOf(stats.getBufferingCount());
						Analytics.videoInfo.setDimension(6, bufferingtimestr);
						Analytics.videoInfo.setDimension(7, bufferingcountstr);
					}
					Analytics.sessionInfo.setDimension(1,
							String.valueOf(stats.startTime));
					Analytics.setVideoEndTime(String.valueOf(stats.endTime));
					Analytics.sessionInfo.setDimension(10,
							String.valueOf(stats.bitrate));
					Analytics.sessionInfo.setDimension(11,
							String.valueOf(stats.droppedFrames));
					Analytics.sessionInfo.setDimension(66,
							stats.networkLabel);
					Analytics.setVideoEndTime(String.valueOf(stats.endTime));

					RemoteLogHub.getInstance().mediaStats.update(stats);
				}
			}

			// track engagement
			if (mediaType == MediaConstants.MEDIA_TYPE.LIVE) {
				tickCount += 1;
				// Live ticks are posted 15 minutes apart, so the label counts minutes watched: the
				// third tick sends "45".
				String engagementTime = String.valueOf(tickCount * 15L);
				if (!Analytics.analyticsEnabled) {
					RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.WARN, "Analytics not enabled");
				} else {
					HitBuilders.HitBuilder builder = Analytics.createEventBuilder("video", "live engagement").setLabel(engagementTime);
					Analytics.commonInfo.apply(builder);
					Analytics.deviceInfo.apply(builder);
					Analytics.contentInfo.apply(builder);
					Analytics.videoInfo.apply(builder);
					Analytics.sessionInfo.apply(builder);
					Analytics.tracker.send(builder.build());
				}
				if (playbackSource != null) {
					long mediaTime = ((PlaybackTimeSource) playbackSource).getTime();
					RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.DEBUG, "media time: {}", mediaTime);
				}
			}
			else if (mediaType == MediaConstants.MEDIA_TYPE.VOD) {
				if (playbackSource != null) {
					long mediaTime = ((PlaybackTimeSource) playbackSource).getTime();
					RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.DEBUG, "media time: {}", mediaTime);

					if (durationMs > 0L) {
						// Integer division truncates: 45000 of 60000 gives 75, while 59999 of
						// 60000 gives 99, which does not count as 100.
						int percentComplete = (int) (100L * mediaTime / durationMs);
						String engagementLabel = null;
						// Only the highest milestone not yet sent is reported on a tick, and
						// setMilestoneReached also marks every lower one. A jump straight to 80
						// percent therefore sends "75%" once and never sends "25%" or "50%".
						if (percentComplete == 100 && !isMilestoneReached(4)){
							setMilestoneReached(4, true);
							engagementLabel = "100%";
						}
						else if (percentComplete >= 95 && !isMilestoneReached(3)){
							setMilestoneReached(3, true);
							engagementLabel = "95%";
						}
						else if (percentComplete >= 75 && !isMilestoneReached(2)){
							setMilestoneReached(2, true);
							engagementLabel = "75%";
						}
						else if (percentComplete >= 50 && !isMilestoneReached(1)){
							setMilestoneReached(1, true);
							engagementLabel = "50%";
						}
						else if (percentComplete >= 25 && !isMilestoneReached(0)){
							setMilestoneReached(0, true);
							engagementLabel = "25%";
						}

						// The video position and last-position stat are updated only on ticks that
						// cross a milestone.
						if (engagementLabel != null) {
							//send playback position
							Analytics.setVideoPosition(String.valueOf(mediaTime));

							if (!Analytics.analyticsEnabled) {
								RemoteLogHub.getInstance().log("a", EventConstants.LogLevel.WARN, "Analytics not enabled");
							} else {
								HitBuilders.HitBuilder builder = Analytics.createEventBuilder("video", "vod playback engagement")
										.setLabel(engagementLabel);
								Analytics.commonInfo.apply(builder);
								Analytics.deviceInfo.apply(builder);
								Analytics.contentInfo.apply(builder);
								Analytics.videoInfo.apply(builder);
								Analytics.sessionInfo.apply(builder);
								Analytics.tracker.send(builder.build());
							}
							RemoteLogHub.getInstance().mediaStats.VideoLastPosition = String.valueOf(mediaTime);
						}
					}

				}
			}
			scheduleTick();
		}
	};

    /**
     * Sets flag i, then recurses down to index 0, so every lower milestone takes the same value; i
     * must be 0 to 4.
     */
    public final void setMilestoneReached(int i, Boolean flag){
        milestonesReached.set(i, flag);
		//for precondition check
        if (i > 0){
            setMilestoneReached(i-1, flag);
        }
    }

    public final boolean isMilestoneReached(int i){
        return milestonesReached.get(i).booleanValue();
    }

	public final PlaybackSource playbackSource;
	public final Handler handler;

	public MediaConstants.MEDIA_TYPE mediaType;
	public long durationMs;
	public int tickCount = 0;

	/**
	 * The handler is bound to the main looper, so every tick and all the analytics calls it makes
	 * run on the main thread.
	 */
	public EngagementTracker(PlaybackSource playbackSource) {
		this.playbackSource = playbackSource;
		handler = new Handler(Looper.getMainLooper());

	}

	public void start(MediaConstants.MEDIA_TYPE mediaType, long startPosition, long duration, List<String> labels) {
		this.mediaType = mediaType;
		durationMs = duration;
		
		this.labels = labels;
		Analytics.initSessionInfo();
		Analytics.resetPlayback();
		Analytics.setVideoPosition(String.valueOf(0));
		Analytics.setVideoStartPosition(String.valueOf(startPosition));

		RemoteLogHub.getInstance().mediaStats.resetMediaStatsInfo();
		RemoteLogHub.getInstance().mediaStats.VideoLastPosition = String.valueOf(0);
		RemoteLogHub.getInstance().mediaStats.VideoStartPosition = String.valueOf(startPosition);
		RemoteLogHub.getInstance().mediaStats.updateMediaStartedTimestamp();

		// Refills five false flags so milestones are reported afresh for each new item.
		milestonesReached.clear();
		for (int i = 0; i < 5; i++) {
			milestonesReached.add(i, false);
		}

		if (handler != null) {
			// Cancels any tick still pending from a previous item so that two tick chains never
			// run at once; the tick count restarts at zero.
			handler.removeCallbacks(tickRunnable);
			tickCount = 0;
		}

		scheduleTick();
	}

	/**
	 * Live items tick every 15 minutes. On-demand items with a source and a positive duration get
	 * a delay scaled to the distance to the next milestone threshold. Every other case polls after
	 * 1000 ms.
	 */
	public final void scheduleTick() {
		long updateMillis;
		if (mediaType == MediaConstants.MEDIA_TYPE.LIVE) {
			updateMillis = 15 * 60 * 1000L; // 15 min
		} else if (playbackSource != null && durationMs > 0) {
			long mediaTime = ((PlaybackTimeSource) playbackSource).getTime();
			int percentComplete = (int) (100L * mediaTime / durationMs);
			// Sitting exactly on a threshold gives a short poll (1000 ms, or 100 at 100 percent)
			// instead of a zero delay; any lower percentage, including a negative one, uses the 25
			// percent threshold.
			if (percentComplete <= 25) {
				updateMillis = percentComplete == 25 ? 1000L : 1000L * durationMs * (25 - percentComplete) / 100L;
			}
			else if (percentComplete <= 50) {
				updateMillis = percentComplete == 50 ? 1000L : 1000L * durationMs * (50 - percentComplete) / 100L;
			}
			else if (percentComplete <= 75) {
				updateMillis = percentComplete == 75 ? 1000L : 1000L * durationMs * (75 - percentComplete) / 100L;
			}
			else if (percentComplete <= 95) {
				updateMillis = percentComplete == 95 ? 1000L : 1000L * durationMs * (95 - percentComplete) / 100L;
			}
			else if (percentComplete <= 100) {
				updateMillis = percentComplete == 100 ? 100L : 1000L * durationMs * (100 - percentComplete) / 100L;
			}
			else {
				// Reached only when the position lies past the duration, above 100 percent.
				updateMillis = 1000L;										// if error - poll in a sec
			}
		}
		else {
			updateMillis = 1000L;
		}
		handler.postDelayed(tickRunnable, updateMillis);
	}
}
