/*
 * Holds a channel and the content shown for it, as built by ChannelGuideLoader and drawn by
 * EpgChannelDelegate.
 */
package app.epg.channels;

import com.symerex.client.connect.core.datasources.ContentData;

import d.a.a.a.b.epg.ChannelItem;

public class ChannelEntry {
    public ChannelItem channel;
    public ContentData content;

    public ChannelEntry(ChannelItem channelItem, ContentData contentData) {
        this.channel = channelItem;
        this.content = contentData;
    }
}
