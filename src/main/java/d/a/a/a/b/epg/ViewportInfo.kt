package d.a.a.a.b.epg

/**
 * Visible EPG viewport: the channels shown and the displayed time window.
 * @param channelIds IDs of the channels in the current viewport
 * @param startTime start of the displayed time window
 * @param duration length of the displayed time window
 */
data class ViewportInfo(@JvmField val channelIds: List<String>, @JvmField val startTime: Long, @JvmField val duration: Long)
