/*
 * Bridges inline module events to a ContentRow. An item-removed event rebinds that content into
 * the delegate, and a reset releases the delegate. All other behaviour comes from
 * InlineModulePresenter.
 */
package app.recordings;

import com.symerex.client.connect.core.datasources.ContentData;

import app.animation.ContentSource;
import app.epg.loader.InlineModulePresenter;
import app.tv.mainmenu.UiFragmentInterface;

public final class DelegatingRowPresenter extends InlineModulePresenter {

    public final ContentRow delegate;

    public DelegatingRowPresenter(UiFragmentInterface ui, ContentSource contentSource,
            ContentRow delegate) {
        super(ui, contentSource);
        this.delegate = delegate;
    }

    @Override
    public void onItemRemoved(ContentData info) {
        delegate.bindContent(info);
    }

    @Override
    public void onReset() {
        delegate.release();
    }
}
