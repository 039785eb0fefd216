/*
 * Supplies overlay rows that render each content item with a new ContentRowPresenter. Every row
 * shares the Presenter and BoolIntListener given at construction, and the OverlayBinder base class
 * calls createItem once per item during bind.
 */
package app.playback.overlay;

import com.symerex.client.connect.core.datasources.ContentData;

import app.module.child.PresenterItem;
import app.recordings.manage.BoolIntListener;
import app.recordings.manage.Presenter;
import app.ui.recordasset.ContentRowPresenter;

public class ContentOverlayBinder extends OverlayBinder {

    public Presenter provider;
    public BoolIntListener callback;

    public ContentOverlayBinder(Presenter provider, BoolIntListener callback) {
        this.provider = provider;
        this.callback = callback;
    }

    @Override
    public PresenterItem createItem(ContentData content) {
        return new PresenterItem<>(content, new ContentRowPresenter(provider, callback));
    }
}
