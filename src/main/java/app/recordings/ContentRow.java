/*
 * Base for content rows that take inline show and hide callbacks and can supply a rows fragment.
 * Every hook is a no-op, get returns null, and subclasses need only implement bindContent.
 */
package app.recordings;

import com.symerex.client.connect.core.datasources.ContentData;

import app.content.Provider2;
import app.ui.inline.InlineListener;
import app.ui.inline.InlineView;

import androidx.leanback.app.RowsSupportFragment;

public abstract class ContentRow implements InlineListener, Provider2<RowsSupportFragment> {

    @Override
    public RowsSupportFragment get() {
        return null;
    }

    @Override
    public void onShow(InlineView inlineView) {

    }

    @Override
    public void onHide(InlineView inlineView) {

    }

    public void release() {

    }

    public abstract void bindContent(ContentData contentData);
}
