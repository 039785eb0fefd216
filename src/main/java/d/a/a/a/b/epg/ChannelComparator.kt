/*
 * Orders channels by channel number ascending, with -1 numbers placed last; ties go by
 * case-insensitive title with empty titles last, then by case-insensitive ID.
 */
package d.a.a.a.b.epg

import java.util.Comparator
import java.util.Locale

internal class ChannelComparator : Comparator<ChannelItem> {

    override fun compare(channel1: ChannelItem, channel2: ChannelItem): Int {
        val channelNumber1 = channel1.channelNumber
        val channelNumber2 = channel2.channelNumber
        if (channelNumber1 == channelNumber2) {
            // sort by name
            if (channel1.title == channel2.title) {
                // sort by channel ID
                return channel1.id.lowercase(Locale.getDefault()).compareTo(channel2.id.lowercase(Locale.getDefault()))
            } else if (channel1.title.isNotEmpty()) {
                // Example: both numbers 5, titles "News" and "": channel1 sorts first with -1.
                if (channel2.title.isEmpty()) {
                    return -1
                }
                // neither of the names is empty so we do comparison
                return channel1.title.lowercase(Locale.getDefault()).compareTo(channel2.title.lowercase(Locale.getDefault()))
            }
        } else if (channelNumber1 != -1L) {
            if (channelNumber2 == -1L) {
                return -1
            }
            return if (channelNumber1 < channelNumber2) {
                    -1
                } else if (channelNumber1 == channelNumber2) {
                    0
                } else {
                    1
                }
        }
        // Reached when channel1's number is -1 while channel2's differs, or when channel1's title
        // is empty and the titles differ, so channel1 sorts after.
        return 1
    }

}
