/*
 * Maps a channel item to its id; the shared instance is the key selector SeriesOptionsLoader uses
 * to drop channels with repeated ids.
 */
package app.recording.series

import d.a.a.a.b.epg.ChannelItem

import rx.functions.Func1

class ChannelIdMapper: Func1<ChannelItem, String?> {
    override fun call(channel: ChannelItem): String? {
        return channel.id
    }

    companion object {
        val instance = ChannelIdMapper()
    }
}
