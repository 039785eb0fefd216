package app.epg.catchup;

import d.a.a.a.b.epg.ChannelItem;

import androidx.leanback.widget.ListRow;

/**
 * A list row holding a channel and the loader of its catch-up programs.
 */

public class ChannelRow extends ListRow {

    public final ChannelItem channel;
    public final CatchupDataLoader loader;

    /**
     * The id argument is not stored; the row shows the loader's adapter.
     */
    public ChannelRow(ChannelItem channel, int id, CatchupDataLoader loader) {
        super(loader.adapter);
        this.channel = channel;
        this.loader = loader;
        // Clear the lowest row flag bit
        setId(getId());
    }

}
