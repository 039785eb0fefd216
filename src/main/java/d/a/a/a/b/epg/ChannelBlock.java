package d.a.a.a.b.epg;

import java.util.List;

/**
 * One row of the guide grid: a channel and its programs in time order. Diffs merge into the
 * programs list in place, so the grid and the loader cache share the same block.
 */
public class ChannelBlock {

    public final ChannelItem channel;

    public List<ProgramItem> programs;

    public ChannelBlock(ChannelItem channel, List<ProgramItem> programs) {
        this.channel = channel;
        this.programs = programs;
    }

    public String getChannelId() {
        return channel.id;
    }

    /**
     * Rows and their program adapters are keyed by the channel id, the same key the diff maps
     * use.
     */
    public String getKey() {
        return channel.id;
    }
}
