package app.captions;

import com.symerex.client.connect.core.media.PlayableParams;

/**
 * Adds identity, timing, live state, channel and title to PlayableParams.
 */
public interface PlayableItem extends PlayableParams {
	String getContentId();

	long getStartTime();

	long getEndTime();

	boolean isLive();

	String getChannelId();

	String getTitle();

	/** The id of the recording, filled into the url template's RECID placeholder. */
	String getId();
}
