/*
 * Supplies overlay rows that pair each content item with a new PlaybackOptionsAdapter built from
 * the flag fixed at construction, for use by OverlayBinder.bind.
 */
package app.playback.overlay;

import com.symerex.client.connect.core.datasources.ContentData;

import app.module.child.PresenterItem;
import d.a.a.a.c.playback.PlaybackOptionsAdapter;

public class FlaggedOverlayBinder extends OverlayBinder{

    public boolean flag;

    public FlaggedOverlayBinder(boolean flag) {
        this.flag = flag;
    }

    @Override
    public PresenterItem createItem(ContentData content) {
        return new PresenterItem<>(content, new PlaybackOptionsAdapter(flag));
    }
}
