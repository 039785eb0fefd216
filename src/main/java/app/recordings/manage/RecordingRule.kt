/*
 * Holds one series' recording rule: reruns, post-roll, channel ids and the all-channels flag.
 * updateFrom merges in each DalnoVik for that series. Equality and hashing cover every field, the
 * mutable ones included, so a rule's hash changes whenever it is updated.
 */
package app.recordings.manage

import com.symerex.client.rest.data.DalnoVik

/**
 * Simple container class for holding rule details for a specific series ID.
 */
class RecordingRule(
        val seriesId: String,
        var allowReruns: Boolean,
        var postRoll: Int,
        channels: Collection<String>,
        var acrossAllChannels: Boolean = false)
{
    /**
     * Channel ids only grow: updateFrom adds to this set and never removes from it.
     */
    val channelIds = HashSet<String>()

    init {
        channelIds.clear()
        channelIds.addAll(channels)
    }

    /**
     * Starts with no reruns, zero post-roll, no channels and the all-channels flag off, ready for
     * updateFrom calls.
     */
    constructor(seriesId: String) : this(seriesId, false, 0, listOf())

    /**
     * Across calls, channel ids accumulate while the other fields take the last DalnoVik's values.
     * For example, updates for channels A then B give {A, B}, with the post-roll taken from B.
     */
    fun updateFrom(dalnoVik: DalnoVik) {
        // Mixing series would corrupt the rule, so a DalnoVik for another series is rejected
        // before any field changes.
        if (seriesId != dalnoVik.series_id) {
            throw IllegalArgumentException("Series Recording does not have matching Series Id!")
        }
        channelIds.add(dalnoVik.channel_id)
        allowReruns = dalnoVik.allow_repeat_recording
        // A numeric string such as "300" becomes 300, while a non-numeric value such as "abc"
        // becomes 0.
        postRoll = dalnoVik.post_roll_duration.toIntOrNull() ?: 0
        acrossAllChannels = dalnoVik.is_series_across_all_channels
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes makes a subclass instance never equal a RecordingRule.
        if (other?.javaClass != javaClass) return false
        other as RecordingRule
        if (seriesId != other.seriesId) return false
        if (allowReruns != other.allowReruns) return false
        if (channelIds != other.channelIds) return false
        if (postRoll != other.postRoll) return false
        if (acrossAllChannels != other.acrossAllChannels) return false
        return true
    }

    /**
     * Uses the same fields as equals, so a rule kept in a hash-based collection must not be
     * changed there, or lookups miss it.
     */
    override fun hashCode(): Int {
        var result = seriesId.hashCode()
        result = 31 * result + allowReruns.hashCode()
        result = 31 * result + channelIds.hashCode()
        result = 31 * result + postRoll.hashCode()
        result = 31 * result + acrossAllChannels.hashCode()
        return result
    }

    override fun toString(): String {
        return "Recording Rule [ seriesId=$seriesId allowReruns=$allowReruns postRoll=$postRoll channelIds=$channelIds] isAcrossAllChannels=$acrossAllChannels"
    }
}
